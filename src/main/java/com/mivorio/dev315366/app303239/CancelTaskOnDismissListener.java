package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

/**
 * On cancel, stops any running track info task and resets the dialog and fields; with no task it
 * does nothing.
 */
final class CancelTaskOnDismissListener implements DialogInterface.OnCancelListener {
    final Radio43823 radio;

    CancelTaskOnDismissListener(Radio43823 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            
            this.radio.prepareTrackInfoDialog();
            this.radio.clearTrackInfo();

            this.radio.removeDialog(3);
        }
    }
}
