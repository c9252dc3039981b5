/*
 * Clears showingTrackInfo on Radio43822 on a dialog button click, whatever the id;
 * RadioFlagCancelListener does the same on cancel.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class RadioFlagClickListener implements DialogInterface.OnClickListener
{
    final Radio43822 m_radio;
    RadioFlagClickListener(Radio43822 radio)
    {
        m_radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        m_radio.showingTrackInfo = false;
    }
}
