/*
 * Resets showingTrackInfo on a Radio43828 screen when the attached dialog is cancelled.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class DismissFlagCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio43828 radio;

    DismissFlagCancelListener2(Radio43828 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Only the flag changes; the dialog itself is left to the framework.
        radio.showingTrackInfo = false;
    }
}
