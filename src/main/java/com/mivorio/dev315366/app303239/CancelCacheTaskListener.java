/*
 * When its dialog is cancelled and the host has an infoTask, cancels that task and undoes the
 * waiting UI: it resets track-info state, hides the refresh progress and removes dialog 3.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class CancelCacheTaskListener implements DialogInterface.OnCancelListener {

    final Radio43792 radio;

    CancelCacheTaskListener(Radio43792 radio) {
        this.radio = radio;
        return;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.infoTask != null) {
            // With cancel(true) the running task may be interrupted; a null infoTask makes the
            // cancel a no-op.
            this.radio.infoTask.cancel(true);
            this.radio.resetTrackInfoState();
            this.radio.hideRefreshProgress();
            this.radio.removeDialog(3);
        }
        return;
    }
}
