/*
 * On cancel of its dialog, clears the activity's showingTrackInfo flag, which PrimaryOkListener
 * also clears on a button click.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class PrimaryDismissListener implements DialogInterface.OnCancelListener {
    final Radio43820 radio;

    PrimaryDismissListener(Radio43820 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
