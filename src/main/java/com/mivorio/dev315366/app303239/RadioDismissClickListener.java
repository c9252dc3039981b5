/*
 * Clears showingTrackInfo on Radio43821 when a dialog button is clicked; the id is ignored, so
 * every button it is attached to does the same.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class RadioDismissClickListener implements DialogInterface.OnClickListener
{
    final Radio43821 m_radio;
    RadioDismissClickListener(Radio43821 radio)
    {
        m_radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        m_radio.showingTrackInfo = false;
    }
}
