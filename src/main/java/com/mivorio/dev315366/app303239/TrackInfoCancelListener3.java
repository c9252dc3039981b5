/*
 * Clears Radio43812's showingTrackInfo flag when its dialog is cancelled; the task and the stored
 * track-info fields are left unchanged.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class TrackInfoCancelListener3
    implements DialogInterface.OnCancelListener
{

    TrackInfoCancelListener3(Radio43812 radio)
    {
        this.radio = radio;
    }

    final Radio43812 radio;

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}
