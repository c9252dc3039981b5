/*
 * Sets showingTrackInfo back to false when a dialog is cancelled, undoing the true value set when
 * track info is shown.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio43793 radio;

    ResetFlagOnCancelListener(Radio43793 radio43793)
    {
        radio = radio43793;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}
