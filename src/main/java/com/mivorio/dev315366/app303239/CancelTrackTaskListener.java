/*
 * On cancel, a running track info task is cancelled with interruption, its reference and the
 * pending item are cleared, and dialog 3 is removed. When no task exists, nothing happens.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class CancelTrackTaskListener implements DialogInterface.OnCancelListener {

	final Radio43817 radio;

	CancelTrackTaskListener(Radio43817 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.pendingTrackItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}
}
