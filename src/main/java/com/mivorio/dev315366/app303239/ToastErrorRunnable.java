/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast, since duration 1
 * is Toast.LENGTH_LONG. Both calls need the UI thread.
 */
package com.mivorio.dev315366.app303239;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {
    final com.mivorio.dev315366.app303239.Radio43795 radio;

    ToastErrorRunnable(com.mivorio.dev315366.app303239.Radio43795 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast
                .makeText(radio, R.string.unable_to_get_track_info, 1)
                .show();
    }
}
