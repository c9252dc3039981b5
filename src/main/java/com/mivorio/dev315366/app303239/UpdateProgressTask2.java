/*
 * Shows the audio service's playback position in the seek bar and time text. While the service is
 * playing, it reposts radio.positionUpdater one second later, so updates repeat until playback
 * stops. With no service it does nothing.
 */
package com.mivorio.dev315366.app303239;

final class UpdateProgressTask2 implements Runnable {

	final Radio43818 radio;

	UpdateProgressTask2(Radio43818 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService == null) {
			return;
		}

		if (radio.seekBar != null) {
			int position = radio.audioService.getPosition();
			// A position of -1 still goes to the seek bar unchanged, but the text shows 0:00
			// instead of a formatted time.
			if (position != -1) {
				radio.seekBar.setProgress(position);
				radio.setTimeText(TimeFormatter.format(position));
			} else {
				radio.seekBar.setProgress(position);
				radio.setTimeText("0:00");
			}

			if (radio.audioService.isPlaying()) {
				radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
			}
		} else {

			// Without a seek bar only the time text is updated, and the repost goes through
			// currentTimeView.
			int position = radio.audioService.getPosition();
			if (position != -1) {
				radio.setTimeText(TimeFormatter.format(position));
			} else {
				radio.setTimeText("0:00");
			}

			if (radio.audioService.isPlaying()) {
				radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
			}
		}
	}
}
