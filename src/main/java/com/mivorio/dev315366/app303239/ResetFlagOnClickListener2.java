package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class ResetFlagOnClickListener2 implements DialogInterface.OnClickListener {
    final Radio43818 radio;

    ResetFlagOnClickListener2(Radio43818 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button press on the info dialog clears the showing flag.
        radio.showingTrackInfo = false;
    }
}
