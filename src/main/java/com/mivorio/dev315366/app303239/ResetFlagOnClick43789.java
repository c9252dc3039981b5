/*
 * Click listener that clears the activity's showingTrackInfo flag whichever dialog button is
 * pressed.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

class ResetFlagOnClick43789 implements DialogInterface.OnClickListener {
    private final Radio43789 radio;
    
    ResetFlagOnClick43789(Radio43789 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
