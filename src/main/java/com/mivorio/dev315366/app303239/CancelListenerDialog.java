/*
 * Cancelling the dialog clears showingTrackInfo on the activity, the flag the metadata callbacks
 * set just before they show dialog 2.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class CancelListenerDialog implements DialogInterface.OnCancelListener {
	final Radio43814 radio;
    
	CancelListenerDialog(final Radio43814 radio) {
    	this.radio = radio;
    }
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
