/*
 * Clears showingTrackInfo on the Radio43810 activity for a click on any button of the attached
 * dialog.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class RadioOkClickListenerAlt implements DialogInterface.OnClickListener {

	private final Radio43810 radio;

	RadioOkClickListenerAlt(Radio43810 radio) {
		this.radio = radio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
