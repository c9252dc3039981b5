/*
 * Cancel listener that clears the activity's showingTrackInfo flag when the dialog it is attached
 * to is cancelled.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

class ResetFlagOnCancel43791 implements DialogInterface.OnCancelListener {
    private final Radio43791 radio;
    
    ResetFlagOnCancel43791(Radio43791 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
