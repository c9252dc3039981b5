/*
 * When a dialog is cancelled, stops any running info task with interruption, clears the pending
 * track and the task reference, and removes dialog 3. If no task is set, nothing happens.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class AltCancelSyncOnCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio43794 radio;

    AltCancelSyncOnCancelListener(Radio43794 radio43794)
    {
        radio = radio43794;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.infoTask != null)
        {
            radio.infoTask.cancel(true);
            radio.pendingTrack = null;
            radio.infoTask = null;
            radio.removeDialog(3);
        }
    }
}
