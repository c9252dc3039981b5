/*
 * When its dialog is cancelled, a pending infoLoadTask is cancelled with interruption, its item
 * and task references are cleared and dialog 3 is removed; with no task it does nothing.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener
{
	final Radio43825 radio;

	TaskCancelListener(Radio43825 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.infoLoadTask != null) {
			radio.infoLoadTask.cancel(true);
			radio.pendingTrackInfoItem = null;
			radio.infoLoadTask = null;
			radio.removeDialog(3);
		}
	}
}
