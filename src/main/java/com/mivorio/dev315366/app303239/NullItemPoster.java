/*
 * As a Runnable it does nothing until posted. run must execute on the UI thread, since
 * removeDialog and Toast.show are called from it.
 */
package com.mivorio.dev315366.app303239;

import android.widget.Toast;

/**
 * Radio43815 had no item to look up: drops the progress dialog and says so in a long toast.
 */
final class NullItemPoster implements Runnable
{
	final Radio43815 radio;

	NullItemPoster(Radio43815 radio)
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
