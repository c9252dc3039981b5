package com.mivorio.dev315366.app303239;

import android.widget.Toast;

/**
 * A {@link Runnable} that removes the loading dialog and displays
 * an error {@link android.widget.Toast} to the user to indicate that the
 * track info request failed.
 */
final class ShowTrackInfoErrorToast implements Runnable {

	final Radio43817 radio;

	ShowTrackInfoErrorToast(Radio43817 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// Remove the loading dialog before reporting the failed request.
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
