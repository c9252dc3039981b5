/*
 * INVISIBLE rather than GONE keeps the time view's space, so the layout around it does not shift
 * between blink steps.
 */
package com.mivorio.dev315366.app303239;

import android.view.View;

/**
 * Radio43829's blink step: toggles timeCurrentView on each run, with timeHidden as the blink
 * phase. Scheduling is left to the caller (the screen's ProgressTimer).
 */
final class ProgressCallback implements Runnable
{
	final Radio43829 radio;

	ProgressCallback(Radio43829 radio)
	{
		this.radio = radio;
	}

	@Override
	public void run()
	{
		// A missing view leaves the phase unchanged.
		if (radio.timeCurrentView != null)
		{
			if (radio.timeHidden)
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			// From timeHidden false, the first run hides the view and the second shows it again.
			radio.timeHidden = !radio.timeHidden;
		}
	}
}
