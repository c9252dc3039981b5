/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched. Unlike the error
 * task, it leaves the task and pending-track fields as they are.
 */
package com.mivorio.dev315366.app303239;

import android.widget.Toast;

final class UnableToGetTrackInfoToast implements Runnable {

	private final Radio43809 radio;

	UnableToGetTrackInfoToast(Radio43809 radio) {
		this.radio = radio;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
