/*
 * Updates the playback position once and reposts positionUpdater every second while the service is
 * playing. The position goes to the seek bar and, via TimeFormatter, to the current-time text; -1
 * shows "0:00". With no seek bar, the repost goes through currentTimeView. When playback stops,
 * nothing is reposted and the updates end.
 */
package com.mivorio.dev315366.app303239;

final class ProgressUpdater2 implements Runnable
{
	final Radio43825 radio;

	ProgressUpdater2(Radio43825 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int currentPos = radio.audioService.getPosition();
				if (currentPos != -1) {
					radio.seekBar.setProgress(currentPos);
					String currentStr = TimeFormatter.format(currentPos);
					radio.setCurrentTime(currentStr);
				} else {
					radio.seekBar.setProgress(currentPos);
					radio.setCurrentTime("0:00");
				}

				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
				}
			} else {
				int currentPos = radio.audioService.getPosition();
				if (currentPos != -1) {
					String currentStr = TimeFormatter.format(currentPos);
					radio.setCurrentTime(currentStr);
				} else {
					radio.setCurrentTime("0:00");
				}

				if (radio.audioService.isPlaying()) {
					radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
				}
			}
		}
	}
}
