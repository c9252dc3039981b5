/*
 * A click on any dialog button, whatever its which value, clears showingTrackInfo, the same reset
 * the cancel listener makes.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class ClickDismissDialogListener implements DialogInterface.OnClickListener {
	final Radio43814 radio;
    
	ClickDismissDialogListener(final Radio43814 radio) {
		this.radio = radio;
	}
	
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
		radio.showingTrackInfo = false;
	}
}
