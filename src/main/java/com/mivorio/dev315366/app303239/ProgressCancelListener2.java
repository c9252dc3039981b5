/*
 * Runs when the dialog is cancelled, as by the back key, and touches no other state of the screen.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

/**
 * Backing out of Radio43815's track-info dialog: the dialog no longer counts as showing.
 */
final class ProgressCancelListener2 implements DialogInterface.OnCancelListener
{
	final Radio43815 radio;

	ProgressCancelListener2(Radio43815 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
