/*
 * Flips timeCurrentView between visible and invisible each time it runs, with timeHidden holding
 * the last state. If the view is null, the flag stays unchanged. Run repeatedly, it makes the time
 * blink.
 */
package com.mivorio.dev315366.app303239;

import android.view.View;

final class SecondaryIndicatorBlinker implements Runnable {
    final Radio43821 radio;

    SecondaryIndicatorBlinker(Radio43821 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if(this.radio.timeCurrentView != null) {
            if(this.radio.timeHidden) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            this.radio.timeHidden = !this.radio.timeHidden;
        }

    }
}
