package com.mivorio.dev315366.app303239;

import android.view.View;

/**
 * One blink step. Repeated runs make the current-time view flash visible and invisible.
 */
class BlinkTask43791 implements Runnable {
    private final Radio43791 radio;
    
    BlinkTask43791(Radio43791 radio) {
        this.radio = radio;
    }
    
    @Override
    public void run() {
        // timeHidden acts as the blink phase. With no view nothing happens, and the phase
        // doesn't flip.
        if(radio.currentTimeView != null) {
            if(radio.timeHidden) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
