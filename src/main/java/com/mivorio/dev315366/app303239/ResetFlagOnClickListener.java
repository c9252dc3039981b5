/*
 * Sets showingTrackInfo back to false on a dialog button click, whatever button index i is passed.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class ResetFlagOnClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final Radio43793 radio;

    ResetFlagOnClickListener(Radio43793 radio43793)
    {
        radio = radio43793;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}
