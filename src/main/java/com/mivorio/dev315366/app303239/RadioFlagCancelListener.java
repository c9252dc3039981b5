/*
 * Clears showingTrackInfo on Radio43822 when the dialog is cancelled, undoing the flag the
 * track-info listeners set before showing dialog 2.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class RadioFlagCancelListener implements DialogInterface.OnCancelListener
{
    final Radio43822 m_radio;
    RadioFlagCancelListener(Radio43822 radio)
    {
        m_radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        m_radio.showingTrackInfo = false;
    }
}
