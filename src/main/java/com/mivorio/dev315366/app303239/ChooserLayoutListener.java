/*
 * Responds to each global layout pass of an ActivityChooserView: while c() returns true, it calls
 * dismiss on what f() returns if the view is not shown, and show on it otherwise.
 */
package com.mivorio.dev315366.app303239;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
    final ActivityChooserView chooserView;

    ChooserLayoutListener(ActivityChooserView chooserView) {
        this.chooserView = chooserView;
    }

    @Override
    public final void onGlobalLayout() {
        if(this.chooserView.c()) {
            if(!this.chooserView.isShown()) {
                this.chooserView.f().dismiss();
            } else {
                this.chooserView.f().show();
                // The a field is checked for null, and subUiVisibilityChanged(true) is sent only
                // on the show path.
                if(this.chooserView.a != null) {
                    this.chooserView.a.subUiVisibilityChanged(true);
                }
            }
        }

    }
}
