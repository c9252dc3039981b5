/*
 * Closes the loading dialog (id 3) and shows a long toast saying the track info could not be
 * fetched; it leaves the loader fields untouched.
 */
package com.mivorio.dev315366.app303239;

import android.widget.Toast;

class UnableToGetInfoTask43789 implements Runnable {
    private final Radio43789 radio;
    
    UnableToGetInfoTask43789(Radio43789 radio) {
        this.radio = radio;
    }
    
    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
