/*
 * Stops a running track-info task on a Radio43827 screen when its dialog is cancelled, and resets
 * the related fields.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class CancelTrackInfoListener implements DialogInterface.OnCancelListener {
    final Radio43827 radio;

    CancelTrackInfoListener(Radio43827 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task pending this does nothing, so a repeated cancel has no effect.
        if (radio.trackInfoTask != null) {
            // cancel(true) allows the running task to be interrupted; the item and task are nulled
            // before dialog 3 is removed.
            radio.trackInfoTask.cancel(true);
            radio.trackInfoItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
