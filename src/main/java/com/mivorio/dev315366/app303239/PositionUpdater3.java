/*
 * Each run reads audioService's position once and writes it to the elapsed-time text and, when
 * present, the seek bar. Rescheduling posts radio.positionTicker on whichever of the two views is
 * in use. Nothing is reposted once the service is paused, stopped or null, so the loop ends there.
 */
package com.mivorio.dev315366.app303239;

/**
 * Radio43789's position display refresh. It reposts positionTicker every 1000 ms only while audio
 * is playing.
 */
final class PositionUpdater3 implements Runnable
{
	final Radio43789 radio;

	PositionUpdater3(Radio43789 radio)
	{
		this.radio = radio;
	}

	@Override
	public void run()
	{
		if (radio.audioService != null)
		{
			int position = radio.audioService.getPosition();
			if (radio.seekBar != null)
			{
				// -1 means no position: the text shows "0:00" while the seek bar still receives -1.
				radio.seekBar.setProgress(position);
				// For example, a position of 3725 seconds shows as 1:02:05.
				radio.setElapsedTime((position != -1) ? TimeFormatter.format(position) : "0:00");
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.positionTicker, 1000L);
			}
			else
			{
				// Without a seek bar only the time text changes, and the repost goes through
				// currentTimeView.
				radio.setElapsedTime((position != -1) ? TimeFormatter.format(position) : "0:00");
				if (radio.audioService.isPlaying())
					radio.currentTimeView.postDelayed(radio.positionTicker, 1000L);
			}
		}
	}
}
