/*
 * Reschedules itself through radio.updateTimeRunnable on timeCurrentView. The loop therefore ends
 * by itself once the service stops playing or that view is null, and it does nothing at all while
 * audioService is null.
 */
package com.mivorio.dev315366.app303239;

/**
 * Shows the service's position on Radio43816's seek bar and time view, and runs again a second
 * later while the service plays.
 */
final class UpdateTimeRunnable implements Runnable
{
	final Radio43816 radio;

	UpdateTimeRunnable(Radio43816 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (radio.audioService != null)
		{
			int position = radio.audioService.getPosition();
			if (radio.seekBar != null)
			{
				// An unknown position of -1 is also passed to the seek bar.
				radio.seekBar.setProgress(position);
			}
			// -1 means no known position.
			if (position != -1)
			{
				radio.setTimeText(TimeFormatter.format(position));
			}
			else
			{
				radio.setTimeText("0:00");
			}
			if (radio.audioService.isPlaying() && radio.timeCurrentView != null)
			{
				radio.timeCurrentView.postDelayed(radio.updateTimeRunnable, 1000);
			}
		}
	}
}
