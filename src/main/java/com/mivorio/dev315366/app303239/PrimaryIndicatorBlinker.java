/*
 * Flips the current-time view between visible and invisible each time it runs, with timeHidden
 * holding the last state. If the view is null, the flag stays unchanged. Run repeatedly, it makes
 * the time blink.
 */
package com.mivorio.dev315366.app303239;

import android.view.View;

final class PrimaryIndicatorBlinker implements Runnable {
    final Radio43820 radio;

    PrimaryIndicatorBlinker(Radio43820 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if(this.radio.currentTimeView != null) {
            if(this.radio.timeHidden) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            this.radio.timeHidden = !this.radio.timeHidden;
        }

    }
}
