package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener43819 implements DialogInterface.OnCancelListener {
    final Radio43819 radio;

    CancelTaskOnCancelListener43819(Radio43819 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task there is nothing to undo; otherwise the task is interrupted and its fields,
        // progress and dialog cleared.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
