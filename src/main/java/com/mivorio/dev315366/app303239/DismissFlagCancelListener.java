/*
 * Resets showingTrackInfo on a Radio43827 screen when the attached dialog is cancelled.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements DialogInterface.OnCancelListener {
    final Radio43827 radio;

    DismissFlagCancelListener(Radio43827 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Only the flag changes; the dialog itself is left to the framework.
        radio.showingTrackInfo = false;
    }
}
