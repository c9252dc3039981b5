package com.mivorio.dev315366.app303239;

import android.view.View;

final class BlinkIndicatorRunnable implements Runnable {
    final Radio43819 radio;

    BlinkIndicatorRunnable(Radio43819 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Each run flips the time view between VISIBLE (0) and INVISIBLE (4); without the view it
        // does nothing.
        if (radio.currentTimeView != null) {
            if (radio.timeHidden) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
