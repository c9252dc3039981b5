/*
 * Resets showingTrackInfo on a Radio43828 screen when a button of the attached dialog is clicked.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class DismissFlagClickListener2 implements DialogInterface.OnClickListener {
    final Radio43828 radio;

    DismissFlagClickListener2(Radio43828 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The flag is reset whichever button was pressed.
        radio.showingTrackInfo = false;
    }
}
