/*
 * Each run reads the service position once and writes it to the time text and, when there is one,
 * the seek bar. It reposts radio.positionUpdater rather than this, on the seek bar or else on
 * timeCurrentView. The loop therefore ends by itself once playback stops or the service is gone.
 */
package com.mivorio.dev315366.app303239;

/**
 * Shows Radio43812's playing position on the seek bar and in the time view ("0:00" while it is
 * unknown), and runs again a second later while the service plays.
 */
final class PositionUpdater implements Runnable
{
	final Radio43812 radio;

	PositionUpdater(Radio43812 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (radio.playbackService != null)
		{
			int position = radio.playbackService.getPosition();
			// For example, 75 seconds reads 1:15 here.
			radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
			if (radio.seekBar != null)
			{
				radio.seekBar.setProgress(position);
				if (radio.playbackService.isPlaying())
				{
					radio.seekBar.postDelayed(radio.positionUpdater, 1000);
				}
			}
			else if (radio.playbackService.isPlaying())
			{
				radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
			}
		}
	}
}
