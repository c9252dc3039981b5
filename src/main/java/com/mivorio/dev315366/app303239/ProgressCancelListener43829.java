/*
 * Resets the screen's lookup state when the progress dialog is cancelled.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

/**
 * Cancelling Radio43829's "getting track info" dialog cancels the running lookup, clears its
 * state and removes dialog 3. Without a lookup task nothing happens.
 */
final class ProgressCancelListener43829 implements DialogInterface.OnCancelListener
{
	final Radio43829 radio;

	ProgressCancelListener43829(Radio43829 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		if (radio.trackInfoTask != null)
		{
			// true lets AsyncTask interrupt the worker thread. A cancelled task then gets
			// onCancelled instead of onPostExecute, so its result is never shown.
			radio.trackInfoTask.cancel(true);
			// Clearing both fields leaves no lookup pending, so a second cancel does nothing.
			radio.pendingItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}
}
