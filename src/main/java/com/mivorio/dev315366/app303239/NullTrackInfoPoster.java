/*
 * Holds its screen strongly until it runs. removeDialog(3) destroys the managed dialog rather than
 * hiding it, so the next showDialog(3) creates a new one.
 */
package com.mivorio.dev315366.app303239;

import android.widget.Toast;

/**
 * Radio43811 had no item to look up: drops the progress dialog and says so in a long toast.
 */
final class NullTrackInfoPoster implements Runnable
{
	final Radio43811 radio;

	NullTrackInfoPoster(Radio43811 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
