package com.mivorio.dev315366.app303239;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible, using timeHidden as
 * the phase. It never reschedules itself.
 */
final class BlinkRunnable3 implements Runnable {
    final Radio43828 radio;

    BlinkRunnable3(Radio43828 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.timeHidden) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
