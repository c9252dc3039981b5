/*
 * Resets showingTrackInfo on the Radio43810 activity when the attached dialog is cancelled, for
 * example by back press.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class RadioCancelListenerAlt implements DialogInterface.OnCancelListener {

	private final Radio43810 radio;

	RadioCancelListenerAlt(Radio43810 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
