/*
 * Clears the host's showingTrackInfo flag when the dialog is cancelled, as OkDismissListener does
 * on a button click.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {

    final Radio43792 radio;

    CancelDismissListener(Radio43792 radio) {
        this.radio = radio;
        return;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
        return;
    }
}
