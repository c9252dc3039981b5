/*
 * On any dialog button click, whatever the which value, clears radio's showingTrackInfo flag.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {

	final Radio43817 radio;

	DismissOnClickListener(Radio43817 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
