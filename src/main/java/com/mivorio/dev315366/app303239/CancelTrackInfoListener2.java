/*
 * Stops a running track-info task on a Radio43828 screen when its dialog is cancelled, clearing
 * its state through Radio43828's static helpers.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class CancelTrackInfoListener2 implements DialogInterface.OnCancelListener {
    final Radio43828 radio;

    CancelTrackInfoListener2(Radio43828 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Nothing is done when no task is pending.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            // The item and the task are cleared only after cancel(true) has been issued.
            Radio43828.clearTrackInfoItem(radio);
            Radio43828.clearTrackInfoTask(radio);
            radio.removeDialog(3);
        }
    }
}
