/*
 * On dialog cancel, stops a running trackInfoTask with interruption, clears gettingTrackInfo and
 * the task reference, and removes dialog 3. If no task is running, it does nothing.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class TrackInfoCancelListenerAlt implements DialogInterface.OnCancelListener {

	private final Radio43810 radio;

	TrackInfoCancelListenerAlt(Radio43810 radio) {
		this.radio = radio;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.gettingTrackInfo = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}
}
