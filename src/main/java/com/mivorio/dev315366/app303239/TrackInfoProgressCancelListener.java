/*
 * When its dialog is cancelled, stops Radio43812's pending track-info task with interruption
 * allowed, clears the task and its item, and removes dialog 3. With no task, it does nothing.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class TrackInfoProgressCancelListener
    implements DialogInterface.OnCancelListener
{

    TrackInfoProgressCancelListener(Radio43812 radio)
    {
        this.radio = radio;
    }

    final Radio43812 radio;

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if (radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
