/*
 * Clears the activity's showingTrackInfo flag on a dialog button click, whichever button was
 * pressed, because the which argument is not read.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class FlagClearClickListenerAlt implements DialogInterface.OnClickListener {
    final Radio43824 radio;

    FlagClearClickListenerAlt(Radio43824 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
