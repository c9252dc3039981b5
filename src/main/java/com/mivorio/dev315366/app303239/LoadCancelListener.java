/*
 * cancel(true) asks the lookup task to stop and may interrupt its thread. Clearing both fields
 * lets a new lookup start from nothing, and removeDialog(3) makes the next showDialog(3) build the
 * dialog afresh.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

/**
 * Cancelling Radio43815's "getting track info" dialog cancels the running lookup and forgets its
 * item. Nothing happens when no lookup runs.
 */
final class LoadCancelListener implements DialogInterface.OnCancelListener
{
	final Radio43815 radio;

	LoadCancelListener(Radio43815 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			radio.pendingInfoItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}
}
