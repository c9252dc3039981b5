/*
 * Clears showingTrackInfo when its dialog is cancelled, for example with the back key.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
	final Radio43825 radio;

	DialogCancelListener(Radio43825 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
