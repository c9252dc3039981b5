/*
 * Each run flips the current-time view between visible and invisible and toggles timeHidden to
 * match, so repeated runs make it blink; a null view leaves the flag untouched.
 */
package com.mivorio.dev315366.app303239;

import android.view.View;

final class BlinkIndicatorTask implements Runnable {

	private final Radio43810 radio;

	BlinkIndicatorTask(Radio43810 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if (radio.currentTimeView != null) {
			if (radio.timeHidden) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.timeHidden = !radio.timeHidden;
		}
	}
}
