/*
 * Removes dialog 3 from a Radio43827 screen and shows a long toast saying track info could not be
 * obtained.
 */
package com.mivorio.dev315366.app303239;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable2 implements Runnable {
    final Radio43827 radio;

    UnableToGetTrackInfoRunnable2(Radio43827 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        // No task or item fields are cleared here; only the dialog is removed.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
