/*
 * Blinks Radio43795's timeCurrentView: each run shows it if timeHidden is set and hides it
 * otherwise, then flips timeHidden so runs alternate; a null view leaves timeHidden unchanged.
 */
package com.mivorio.dev315366.app303239;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final com.mivorio.dev315366.app303239.Radio43795 radio;

    BlinkRunnable(com.mivorio.dev315366.app303239.Radio43795 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.timeHidden) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
