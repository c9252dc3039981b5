/*
 * On dialog cancel, clears radio's showingTrackInfo flag, the same flag DismissOnClickListener
 * clears on a click.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener {

	final Radio43817 radio;

	DismissOnCancelListener(Radio43817 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
