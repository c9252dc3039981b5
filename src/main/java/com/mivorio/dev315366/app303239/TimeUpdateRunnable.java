/*
 * Each run reads the service position once and writes it to the time text and, when there is one,
 * the seek bar. It reposts radio.timeUpdater on the seek bar or else on timeCurrent. The loop
 * therefore ends by itself once playback stops or the service is gone.
 */
package com.mivorio.dev315366.app303239;

/**
 * Shows Radio43811's playing position on the seek bar and in the time view ("0:00" while it is
 * unknown), and runs again a second later while the service plays.
 */
final class TimeUpdateRunnable implements Runnable
{
	final Radio43811 radio;

	TimeUpdateRunnable(Radio43811 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (radio.audioService != null)
		{
			int position = radio.audioService.getPosition();
			radio.setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
			if (radio.seekBar != null)
			{
				radio.seekBar.setProgress(position);
				if (radio.audioService.isPlaying())
				{
					radio.seekBar.postDelayed(radio.timeUpdater, 1000);
				}
			}
			else if (radio.audioService.isPlaying())
			{
				radio.timeCurrent.postDelayed(radio.timeUpdater, 1000);
			}
		}
	}
}
