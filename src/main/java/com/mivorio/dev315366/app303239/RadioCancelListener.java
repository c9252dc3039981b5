/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class RadioCancelListener implements DialogInterface.OnCancelListener {

	private final Radio43809 radio;

	RadioCancelListener(Radio43809 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
