/*
 * When its dialog is cancelled, cancels any running trackInfoAsyncTask with interruption, clears
 * the item and the task, and removes dialog 3. If no task is set, it does nothing.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class PrimaryCancelListener implements DialogInterface.OnCancelListener {
    final Radio43820 radio;

    PrimaryCancelListener(Radio43820 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if(this.radio.trackInfoAsyncTask != null) {
            this.radio.trackInfoAsyncTask.cancel(true);
            this.radio.trackInfoItem = null;
            this.radio.trackInfoAsyncTask = null;
            this.radio.removeDialog(3);
        }

    }
}
