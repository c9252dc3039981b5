/*
 * Removes dialog 3, then shows a long toast saying that track info could not be retrieved.
 */
package com.mivorio.dev315366.app303239;

import android.widget.Toast;

final class PrimaryInfoToast implements Runnable {
    final Radio43820 radio;

    PrimaryInfoToast(Radio43820 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
