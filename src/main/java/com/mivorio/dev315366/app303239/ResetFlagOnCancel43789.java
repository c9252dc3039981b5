/*
 * Cancel listener that clears the activity's showingTrackInfo flag when the dialog it is attached
 * to is cancelled.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

class ResetFlagOnCancel43789 implements DialogInterface.OnCancelListener {
    private final Radio43789 radio;
    
    ResetFlagOnCancel43789(Radio43789 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
