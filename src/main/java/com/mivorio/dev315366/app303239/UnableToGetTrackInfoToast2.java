/*
 * Closes dialog 3, then shows a long toast saying the track info could not be obtained. Neither
 * the task nor the pending item is cleared here.
 */
package com.mivorio.dev315366.app303239;

import android.widget.Toast;

final class UnableToGetTrackInfoToast2 implements Runnable {
    final Radio43823 radio;

    UnableToGetTrackInfoToast2(Radio43823 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Hide the progress dialog
        this.radio.removeDialog(3);

        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
