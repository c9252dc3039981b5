/*
 * Works on the trackInfoTask and trackInfoItem fields that Radio43811's track-info callbacks also
 * clear when a lookup ends.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

/**
 * Cancelling Radio43811's "getting track info" dialog cancels the running lookup and forgets its
 * item. Nothing happens when no lookup runs.
 */
final class TrackInfoCancelListener43811 implements DialogInterface.OnCancelListener
{
	final Radio43811 radio;

	TrackInfoCancelListener43811(Radio43811 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (radio.trackInfoTask != null)
		{
			// Passing true also interrupts the worker thread if the lookup is already running.
			radio.trackInfoTask.cancel(true);
			radio.trackInfoItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}
}
