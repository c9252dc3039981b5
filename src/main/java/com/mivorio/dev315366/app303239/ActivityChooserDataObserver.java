/*
 * Relays change and invalidation events from an observed data set to the owning view's b field, so
 * whatever listens there refreshes at the same time.
 */
package com.mivorio.dev315366.app303239;

import android.database.DataSetObserver;

final class ActivityChooserDataObserver extends DataSetObserver {
    final ActivityChooserView view;

    ActivityChooserDataObserver(ActivityChooserView view) {
        super();
        this.view = view;
    }

    public final void onChanged() {
        super.onChanged();
        view.b.notifyDataSetChanged();
    }

    public final void onInvalidated() {
        super.onInvalidated();
        view.b.notifyDataSetInvalidated();
    }
}
