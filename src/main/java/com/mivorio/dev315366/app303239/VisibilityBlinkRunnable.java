package com.mivorio.dev315366.app303239;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible. timeHidden holds the
 * state for the next run, so calls alternate.
 */
final class VisibilityBlinkRunnable implements Runnable {
	final Radio43814 radio;
	
	VisibilityBlinkRunnable(final Radio43814 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// With no view, the flag is not toggled either.
		if (radio.timeCurrentView != null) {
			// Set visibility
			if (radio.timeHidden) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.timeHidden = !radio.timeHidden;
		}
	}
}
