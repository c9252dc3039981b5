/*
 * Clears Radio43795's showingTrackInfo when any button of the dialog it listens to is clicked,
 * whatever the which value; dismissing is not done here.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class StopOnClickListener implements DialogInterface.OnClickListener {
    final com.mivorio.dev315366.app303239.Radio43795 radio;

    StopOnClickListener(com.mivorio.dev315366.app303239.Radio43795 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

}
