/*
 * Clears Radio43812's showingTrackInfo flag when a dialog button is clicked, whatever button index
 * arrives.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class TrackInfoOkListener2
    implements DialogInterface.OnClickListener
{

    TrackInfoOkListener2(Radio43812 radio)
    {
        this.radio = radio;
    }

    final Radio43812 radio;

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}
