package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio43818 radio;

    ResetFlagOnCancelListener2(Radio43818 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the info dialog clears the flag, so it no longer counts as showing.
        radio.showingTrackInfo = false;
    }
}
