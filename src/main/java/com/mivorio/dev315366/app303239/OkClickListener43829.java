/*
 * An AlertDialog dismisses itself after a button click, so this handler only has to reset the flag
 * and leaves the dialog alone.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

/**
 * Radio43829's track-info OK button: clears showingTrackInfo, so the dialog is no longer treated
 * as open.
 */
final class OkClickListener43829 implements DialogInterface.OnClickListener
{
	final Radio43829 radio;

	OkClickListener43829(Radio43829 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
