/*
 * Leaves the track-info fields and showingTrackInfo untouched, so dialog 2 is not shown. Only
 * dialog 3 goes, and a long toast appears.
 */
package com.mivorio.dev315366.app303239;

import android.widget.Toast;

/**
 * Posted by Radio43816 when there is no item to look up: closes the progress dialog and says the
 * track info could not be had.
 */
final class UnableToGetTrackInfoToast43816 implements Runnable
{
	final Radio43816 radio;

	UnableToGetTrackInfoToast43816(Radio43816 radio)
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
