/*
 * Clears showingTrackInfo on any button click of its dialog, whatever value which has.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener
{
	final Radio43825 radio;

	DialogClickListener(Radio43825 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
