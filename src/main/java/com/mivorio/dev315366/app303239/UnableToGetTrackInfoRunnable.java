/*
 * Removes dialog 3 and shows a long toast. No dialog opens, and trackInfoTask and trackInfoItem
 * stay as they are.
 */
package com.mivorio.dev315366.app303239;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable
    implements Runnable
{

    final Radio43793 radio;

    UnableToGetTrackInfoRunnable(Radio43793 radio43793)
    {
        radio = radio43793;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
