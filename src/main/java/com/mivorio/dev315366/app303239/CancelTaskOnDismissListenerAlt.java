package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

/**
 * On cancel, stops any running track info task and clears the pending item and the task; with no
 * task it does nothing.
 */
final class CancelTaskOnDismissListenerAlt implements DialogInterface.OnCancelListener {
    final Radio43824 radio;

    CancelTaskOnDismissListenerAlt(Radio43824 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);

            this.radio.pendingTrackInfoItem = null;
            this.radio.trackInfoTask = null;

            this.radio.removeDialog(3);
        }
    }
}
