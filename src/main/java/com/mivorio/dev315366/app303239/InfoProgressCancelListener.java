/*
 * Cancelling the progress dialog stops Radio43816's info lookup: the task is cancelled with
 * interruption allowed, and the screen's item and task references are dropped.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

/**
 * Cancel of Radio43816's "getting track info" dialog: cancels the running lookup and drops its
 * item, so no result is shown.
 */
final class InfoProgressCancelListener implements DialogInterface.OnCancelListener
{
	final Radio43816 radio;

	InfoProgressCancelListener(Radio43816 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// When no lookup is running, nothing happens, and dialog 3 is not removed by this
		// listener.
		if (radio.infoTask != null)
		{
			radio.infoTask.cancel(true);
			radio.audioItemForInfo = null;
			radio.infoTask = null;
			radio.removeDialog(3);
		}
	}
}
