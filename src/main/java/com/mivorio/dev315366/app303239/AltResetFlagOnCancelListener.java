/*
 * Clears showingTrackInfo when a dialog is cancelled, undoing the true value set when the
 * track-info dialog is shown.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class AltResetFlagOnCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio43794 radio;

    AltResetFlagOnCancelListener(Radio43794 radio43794)
    {
        radio = radio43794;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}
