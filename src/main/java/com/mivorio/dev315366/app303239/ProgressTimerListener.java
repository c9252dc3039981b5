/*
 * INVISIBLE rather than GONE keeps the view's layout space, so nothing around it shifts while it
 * blinks.
 */
package com.mivorio.dev315366.app303239;

import android.view.View;

/**
 * Blink step of Radio43816's ProgressTimer: each run flips the current-time view between visible
 * and invisible.
 */
final class ProgressTimerListener implements Runnable
{
	final Radio43816 radio;

	ProgressTimerListener(Radio43816 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (radio.timeCurrentView != null)
		{
			if (radio.timeHidden)
			{
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else
			{
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// Flipping after the change makes each run undo the last; from timeHidden false, the
			// first run hides the view.
			radio.timeHidden = !radio.timeHidden;
		}
	}
}
