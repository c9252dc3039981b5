/*
 * Removes dialog 3 and shows a long toast. Unlike the error runnable, it opens no dialog and
 * leaves infoTask and pendingTrack as they are.
 */
package com.mivorio.dev315366.app303239;

import android.widget.Toast;

final class AltUnableToGetTrackInfoRunnable
    implements Runnable
{

    final Radio43794 radio;

    AltUnableToGetTrackInfoRunnable(Radio43794 radio43794)
    {
        radio = radio43794;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
