/*
 * Click listener that clears the activity's showingTrackInfo flag whichever dialog button is
 * pressed.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

class ResetFlagOnClick43791 implements DialogInterface.OnClickListener {
    private final Radio43791 radio;
    
    ResetFlagOnClick43791(Radio43791 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
