/*
 * Removes dialog 3 and shows a long toast with the unable-to-get-track-info message; it leaves the
 * track info task and the pending item as they are.
 */
package com.mivorio.dev315366.app303239;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
    final Radio43814 radio;
    
    UnableToGetInfoRunnable(final Radio43814 radio) {
    	this.radio = radio;		
    }
    
    @Override
    public final void run() {
    	radio.removeDialog(3);
    	Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }    
}
