/*
 * Each run flips Radio43817's current time view between visible and invisible and records the new
 * state in timeHidden. With no view it returns without flipping the flag.
 */
package com.mivorio.dev315366.app303239;

import android.view.View;

final class ToggleVisibilityTask implements Runnable {

	final Radio43817 radio;

	ToggleVisibilityTask(Radio43817 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.timeCurrentView == null) {
			return;
		}

		if (radio.timeHidden) {
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		} else {
			radio.timeCurrentView.setVisibility(View.INVISIBLE);
		}

		radio.timeHidden = !radio.timeHidden;
	}
}
