/*
 * Clears showingTrackInfo when a dialog button is clicked, whichever button index i is passed.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class AltResetFlagOnClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final Radio43794 radio;

    AltResetFlagOnClickListener(Radio43794 radio43794)
    {
        radio = radio43794;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}
