/*
 * Clears showingTrackInfo on any click in its dialog, whichever button was pressed, as
 * PrimaryDismissListener does on cancel.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class PrimaryOkListener implements DialogInterface.OnClickListener {
    final Radio43820 radio;

    PrimaryOkListener(Radio43820 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
