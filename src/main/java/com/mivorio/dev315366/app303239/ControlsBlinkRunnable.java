package com.mivorio.dev315366.app303239;

import android.view.View;

final class ControlsBlinkRunnable implements Runnable {

    final Radio43792 radio;

    ControlsBlinkRunnable(Radio43792 radio) {
        this.radio = radio;
        return;
    }

    @Override
    public final void run() {
        // Each run toggles the view between invisible (4) and visible (0), so repeated posting
        // makes it blink. A true timeHidden means the next run shows the view.
        if (this.radio.currentTimeView != null) {
            if (!this.radio.timeHidden) {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            this.radio.timeHidden = !this.radio.timeHidden;
        }
        return;
    }
}
