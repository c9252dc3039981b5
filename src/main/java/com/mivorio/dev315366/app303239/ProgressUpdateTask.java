/*
 * Shows the audio service's playback position on the seek bar and in the time text. While playback
 * continues, it reposts the activity's positionRunnable one second later, on the seek bar or,
 * without one, on the time view. Updates therefore stop once playing ends.
 */
package com.mivorio.dev315366.app303239;

final class ProgressUpdateTask implements Runnable {

	private final Radio43810 radio;

	ProgressUpdateTask(Radio43810 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int position = radio.audioService.getPosition();
				// A position of -1 is shown as 0:00 in the text, and the seek bar is set to -1.
				if (position != -1) {
					radio.seekBar.setProgress(position);
					radio.setCurrentTime(TimeFormatter.format(position));
				} else {
					radio.seekBar.setProgress(position);
					radio.setCurrentTime("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.positionRunnable, 1000L);
				}
			} else {
				// Without a seek bar, the time view does the reposting.
				int position = radio.audioService.getPosition();
				if (position != -1) {
					radio.setCurrentTime(TimeFormatter.format(position));
				} else {
					radio.setCurrentTime("0:00");
				}
				// Here the time view must be non-null, because it posts the next update.
				if (radio.audioService.isPlaying()) {
					radio.currentTimeView.postDelayed(radio.positionRunnable, 1000L);
				}
			}
		}
	}
}
