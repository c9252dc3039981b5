/*
 * Resetting the screen's showingTrackInfo flag is the only effect; the dialog closes itself on
 * cancel.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

/**
 * Clears Radio43829's showingTrackInfo when the track-info dialog is cancelled, for example with
 * Back.
 */
final class DialogCancelListener43829 implements DialogInterface.OnCancelListener
{
	final Radio43829 radio;

	DialogCancelListener43829(Radio43829 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
