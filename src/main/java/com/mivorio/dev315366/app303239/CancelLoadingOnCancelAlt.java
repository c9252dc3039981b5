/*
 * When its dialog is cancelled, cancels Radio43813's running info task with interruption allowed,
 * clears the pending item and removes dialog 3.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class CancelLoadingOnCancelAlt
    implements DialogInterface.OnCancelListener
{

    CancelLoadingOnCancelAlt(Radio43813 radio)
    {
        this.radio = radio;
    }

    final Radio43813 radio;

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no task running nothing happens, so a repeated cancel does no harm.
        if (radio.infoTask != null)
        {
            radio.infoTask.cancel(true);
            radio.pendingTrackInfoItem = null;
            radio.infoTask = null;
            radio.removeDialog(3);
        }
    }
}
