/*
 * Cancel listener for the track-info loading dialog: if a loader is running, it cancels it, clears
 * the item and loader fields, and removes dialog 3.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

class CancelTrackInfoListener43789 implements DialogInterface.OnCancelListener {
    private final Radio43789 radio;
    
    CancelTrackInfoListener43789(Radio43789 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        // With no loader running, cancelling does nothing.
        if(radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);

            radio.trackInfoItem = null;
            radio.trackInfoLoader = null;
            radio.removeDialog(3);
        }
    }
}
