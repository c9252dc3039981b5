/*
 * Clears Radio43795's showingTrackInfo when the dialog it listens to is cancelled, for example by
 * the back key, and changes nothing else.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class StopOnCancelListener implements DialogInterface.OnCancelListener {
    final com.mivorio.dev315366.app303239.Radio43795 radio;

    StopOnCancelListener(com.mivorio.dev315366.app303239.Radio43795 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
