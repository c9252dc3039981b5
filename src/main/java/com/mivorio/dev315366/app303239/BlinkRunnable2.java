/*
 * Each run toggles the current-time view between visible and invisible and flips timeHidden to
 * match. It does nothing while the view is null.
 */
package com.mivorio.dev315366.app303239;

import android.view.View;

final class BlinkRunnable2 implements Runnable
{
	final Radio43825 radio;

	BlinkRunnable2(Radio43825 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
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
