/*
 * Clears Radio43813's showingTrackInfo flag when the dialog it is attached to is cancelled,
 * leaving every other track-info field as it was.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class ClearLoadingOnCancelAlt
    implements DialogInterface.OnCancelListener
{

    ClearLoadingOnCancelAlt(Radio43813 radio43813)
    {
        radio = radio43813;
    }

    final Radio43813 radio;

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}
