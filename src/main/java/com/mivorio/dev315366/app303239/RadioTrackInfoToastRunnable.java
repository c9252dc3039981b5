package com.mivorio.dev315366.app303239;

import android.widget.Toast;

/**
 * Failure path that closes dialog 3 and shows a long toast. No track-info dialog is shown, and the
 * task and the pending item are untouched.
 */
final class RadioTrackInfoToastRunnable implements Runnable
{
    final Radio43822 m_radio;
    RadioTrackInfoToastRunnable(Radio43822 radio)
    {
        m_radio = radio;
    }

    @Override
    public void run()
    {
        // Remove the Loading dialog
        m_radio.removeDialog(3);

        // Display this error
        Toast.makeText(m_radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
