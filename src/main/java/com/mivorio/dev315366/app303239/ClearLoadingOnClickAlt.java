/*
 * Clears Radio43813's showingTrackInfo flag when any button of its dialog is clicked; the button
 * index is ignored.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class ClearLoadingOnClickAlt
    implements DialogInterface.OnClickListener
{

    ClearLoadingOnClickAlt(Radio43813 radio43813)
    {
        radio = radio43813;
    }

    final Radio43813 radio;

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}
