package com.mivorio.dev315366.app303239;

import android.view.View;

final class ToggleVisibilityTask implements Runnable {

	final Radio43817 radio;

	ToggleVisibilityTask(Radio43817 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.currentTimeView == null) {
			return;
		}

		// The flag is read before it is flipped, so successive runs alternate visible and
		// invisible.
		if (radio.controlsVisible) {
			radio.currentTimeView.setVisibility(View.VISIBLE);
		} else {
			radio.currentTimeView.setVisibility(View.INVISIBLE);
		}

		radio.controlsVisible = !radio.controlsVisible;
	}
}
