package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class ResetFlagOnClickListener43819 implements DialogInterface.OnClickListener {
    final Radio43819 radio;

    ResetFlagOnClickListener43819(Radio43819 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button press on the info dialog clears the showing flag.
        radio.showingTrackInfo = false;
    }
}
