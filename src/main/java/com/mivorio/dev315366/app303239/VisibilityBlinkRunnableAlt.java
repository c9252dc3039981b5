package com.mivorio.dev315366.app303239;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible. timeHidden holds the state
 * for the next run, so calls alternate.
 */
final class VisibilityBlinkRunnableAlt implements Runnable {
	final Radio43815 radio;
	
	VisibilityBlinkRunnableAlt(final Radio43815 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// With no view, the flag is not toggled either.
		if (radio.currentTimeView != null) {
			// Set visibility
			if (radio.timeHidden) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.timeHidden = !radio.timeHidden;
		}
	}
}
