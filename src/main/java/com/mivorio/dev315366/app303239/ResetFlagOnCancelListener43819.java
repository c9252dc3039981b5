package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener43819 implements DialogInterface.OnCancelListener {
    final Radio43819 radio;

    ResetFlagOnCancelListener43819(Radio43819 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the info dialog clears the flag, so it no longer counts as showing.
        radio.showingTrackInfo = false;
    }
}
