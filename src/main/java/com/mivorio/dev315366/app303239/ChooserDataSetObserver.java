/*
 * Forwards each adapter data change to the owning ActivityChooserView through its static
 * access$2800 helper, after the base onChanged runs.
 */
package com.mivorio.dev315366.app303239;

import android.database.DataSetObserver;

final class ChooserDataSetObserver extends DataSetObserver
{
    final ActivityChooserView chooserView;
    ChooserDataSetObserver(ActivityChooserView activityChooserView)
    {
        chooserView = activityChooserView;
    }

    @Override
    public void onChanged()
    {
        super.onChanged();
        ActivityChooserView.access$2800(this.chooserView);
    }
}
