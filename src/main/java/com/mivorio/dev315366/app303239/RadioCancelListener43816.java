/*
 * Clears only showingTrackInfo when the dialog is cancelled, as by the back key; no other screen
 * state changes.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

/**
 * Cancel of Radio43816's track info dialog: the dialog no longer counts as showing.
 */
final class RadioCancelListener43816 implements DialogInterface.OnCancelListener
{
	final Radio43816 radio;

	RadioCancelListener43816(Radio43816 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
