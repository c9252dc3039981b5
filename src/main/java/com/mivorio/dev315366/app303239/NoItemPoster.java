/*
 * removeDialog(3) discards the managed dialog, so a later showDialog(3) rebuilds it. Both it and
 * the toast need the main thread, so the poster must run there.
 */
package com.mivorio.dev315366.app303239;

import android.widget.Toast;

/**
 * Posted by Radio43829 when there is no item to look up: removes dialog 3 and reports the failure
 * in a long toast.
 */
final class NoItemPoster implements Runnable
{
	final Radio43829 radio;

	NoItemPoster(Radio43829 radio)
	{
		this.radio = radio;
	}

	@Override
	public void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
