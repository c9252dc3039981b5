package com.mivorio.dev315366.app303239;

import android.view.View;

/**
 * Each run flips the current time view's visibility; timeHidden holds the state to apply
 * next. With no view, nothing changes.
 */
final class BlinkVisibilityRunnable2 implements Runnable {
    final Radio43824 radio;

    BlinkVisibilityRunnable2(Radio43824 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.currentTimeView != null) {
            if (this.radio.timeHidden) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
    
            this.radio.timeHidden = !this.radio.timeHidden;
        }
    }
};
