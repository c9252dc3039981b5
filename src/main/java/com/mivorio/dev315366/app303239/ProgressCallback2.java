/*
 * INVISIBLE rather than GONE keeps the time view's space, so the layout around it does not shift
 * between blink steps.
 */
package com.mivorio.dev315366.app303239;

import android.view.View;

/**
 * Radio43789's blink step: toggles currentTimeView on each run, with timeHidden as the
 * blink phase. Scheduling is left to the caller (the screen's ProgressTimer).
 */
final class ProgressCallback2 implements Runnable
{
	final Radio43789 radio;

	ProgressCallback2(Radio43789 radio)
	{
		this.radio = radio;
	}

	@Override
	public void run()
	{
		// A missing view leaves the phase unchanged.
		if (radio.currentTimeView != null)
		{
			if (radio.timeHidden)
				radio.currentTimeView.setVisibility(View.VISIBLE);
			else
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			// From timeHidden false, the first run hides the view and the second shows it again.
			radio.timeHidden = !radio.timeHidden;
		}
	}
}
