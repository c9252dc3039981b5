/*
 * If a track-info task is running when the dialog is cancelled, cancels it with interruption. It
 * then clears the pending track and the task reference and removes dialog 3. With no task, nothing
 * happens.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	private final Radio43809 radio;

	TrackInfoCancelListener(Radio43809 radio) {
		this.radio = radio;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCancel(DialogInterface dialog) {
		if (radio.infoTask != null) {
			radio.infoTask.cancel(true);
			radio.pendingTrack = null;
			radio.infoTask = null;
			radio.removeDialog(3);
		}
	}
}
