/*
 * When the dialog is cancelled, cancels the pending trackInfoTask with interruption allowed, runs
 * two Radio43795 accessors and removes dialog 3. If no task is pending it does nothing.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final com.mivorio.dev315366.app303239.Radio43795 radio;

    CancelTaskListener(com.mivorio.dev315366.app303239.Radio43795 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            com.mivorio.dev315366.app303239.Radio43795.access$5000(radio);
            com.mivorio.dev315366.app303239.Radio43795.access$4200(radio);
            radio.removeDialog(3);
        }
    }

}
