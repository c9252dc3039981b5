/*
 * Removes dialog 3 and shows a long toast saying track info is unavailable, without opening the
 * info dialog.
 */
package com.mivorio.dev315366.app303239;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {

    final Radio43792 radio;

    TrackInfoErrorToast(Radio43792 radio) {
        this.radio = radio;
        return;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        return;
    }
}
