/*
 * Closes dialog 3 on the Radio43810 activity and shows a long unable-to-get-track-info toast. It
 * does not touch trackInfoTask or gettingTrackInfo.
 */
package com.mivorio.dev315366.app303239;

import android.widget.Toast;

final class UnableToGetTrackInfoToastAlt implements Runnable {

	private final Radio43810 radio;

	UnableToGetTrackInfoToastAlt(Radio43810 radio) {
		this.radio = radio;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
