/*
 * On dialog cancel, interrupts any running track-info task, clears trackInfoItem and
 * trackInfoTask, and removes dialog 3. If no task is set, nothing happens.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class CancelSyncOnCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio43793 radio;

    CancelSyncOnCancelListener(Radio43793 radio43793)
    {
        radio = radio43793;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
