/*
 * Clears only showingTrackInfo when the dialog is cancelled, as by the back key; no other screen
 * state changes.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

/**
 * Backing out of Radio43811's track-info dialog: the dialog no longer counts as showing.
 */
final class RadioCancelListener43811 implements DialogInterface.OnCancelListener
{
	final Radio43811 radio;

	RadioCancelListener43811(Radio43811 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
