/*
 * Clearing showingTrackInfo is the only work done here, since AlertDialog dismisses itself after a
 * button press.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

/**
 * OK button of Radio43815's track-info dialog: the dialog no longer counts as showing.
 */
final class DialogOkListener implements DialogInterface.OnClickListener
{
	final Radio43815 radio;

	DialogOkListener(Radio43815 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
