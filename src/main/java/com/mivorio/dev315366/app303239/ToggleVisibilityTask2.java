/*
 * Each run flips Radio43818's current time view between visible and invisible and records the new
 * state in timeHidden. With no view it returns without flipping the flag.
 */
package com.mivorio.dev315366.app303239;

import android.view.View;

final class ToggleVisibilityTask2 implements Runnable {

	final Radio43818 radio;

	ToggleVisibilityTask2(Radio43818 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.currentTimeView == null) {
			return;
		}

		if (radio.timeHidden) {
			radio.currentTimeView.setVisibility(View.VISIBLE);
		} else {
			radio.currentTimeView.setVisibility(View.INVISIBLE);
		}

		radio.timeHidden = !radio.timeHidden;
	}
}
