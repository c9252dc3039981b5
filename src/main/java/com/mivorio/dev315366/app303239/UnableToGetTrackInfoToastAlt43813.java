/*
 * Ends a failed Radio43813 track-info request. It clears no lookup task or item field, and it runs
 * wherever the screen posts it.
 */
package com.mivorio.dev315366.app303239;

import android.widget.Toast;

final class UnableToGetTrackInfoToastAlt43813
    implements Runnable
{

    UnableToGetTrackInfoToastAlt43813(Radio43813 radio43813)
    {
        radio = radio43813;
    }

    final Radio43813 radio;

    /**
     * Drops dialog 3 and shows a long toast; the track-info fields stay as they were.
     */
    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
