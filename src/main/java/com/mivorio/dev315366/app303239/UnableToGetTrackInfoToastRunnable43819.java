package com.mivorio.dev315366.app303239;

import android.widget.Toast;

final class UnableToGetTrackInfoToastRunnable43819 implements Runnable {
    final Radio43819 radio;

    UnableToGetTrackInfoToastRunnable43819(Radio43819 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        // Dialog 3 is closed before the toast; 1 is Toast.LENGTH_LONG.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
