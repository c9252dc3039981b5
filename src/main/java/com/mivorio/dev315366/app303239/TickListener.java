/*
 * INVISIBLE, unlike GONE, keeps the view's space, so the controls around it stay put.
 */
package com.mivorio.dev315366.app303239;

import android.view.View;

/**
 * Blink step of Radio43812's time view while playback is paused: each run shows or hides it in
 * turn, keeping its space in the layout.
 */
final class TickListener implements Runnable
{
	final Radio43812 radio;

	TickListener(Radio43812 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (radio.timeCurrentView != null)
		{
			radio.timeCurrentView.setVisibility(radio.timeHidden ? View.VISIBLE : View.INVISIBLE);
			// Flipping after the change makes each run undo the last; from timeHidden false, the
			// first run hides the view.
			radio.timeHidden = !radio.timeHidden;
		}
	}
}
