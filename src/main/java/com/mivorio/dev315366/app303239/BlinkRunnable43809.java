package com.mivorio.dev315366.app303239;

import android.view.View;

/**
 * Toggles timeView on each run, with timeHidden as the blink phase. Scheduling is left to the
 * caller.
 */
final class BlinkRunnable43809 implements Runnable {
    final com.mivorio.dev315366.app303239.Radio43809 radio;

    BlinkRunnable43809(com.mivorio.dev315366.app303239.Radio43809 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // A missing view leaves the phase unchanged.
        if (radio.timeView != null) {
            if (radio.timeHidden) {
                radio.timeView.setVisibility(View.VISIBLE);
            } else {
                radio.timeView.setVisibility(View.INVISIBLE);
            }
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
