/*
 * Clears the host's showingTrackInfo flag when a dialog button is clicked; which is ignored, so
 * any button has the same effect.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class OkDismissListener implements DialogInterface.OnClickListener {

    final Radio43792 radio;

    OkDismissListener(Radio43792 radio) {
        this.radio = radio;
        return;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
        return;
    }
}
