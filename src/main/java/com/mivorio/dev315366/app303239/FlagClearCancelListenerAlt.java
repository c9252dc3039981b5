/*
 * When the dialog it is attached to is cancelled, this clears the activity's showingTrackInfo flag
 * and changes nothing else.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class FlagClearCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Radio43824 radio;

    FlagClearCancelListenerAlt(Radio43824 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
