/*
 * Updates the seek bar and elapsed-time text from the audio service's position and, while playback
 * goes on, reposts positionUpdater one second later to keep the display ticking.
 */
package com.mivorio.dev315366.app303239;

final class ProgressUpdateRunnable3 implements Runnable {
	final Radio43814 radio;
	
	ProgressUpdateRunnable3(final Radio43814 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		// With no audio service nothing is updated and nothing is reposted.
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				// Update seek bar and current time
				final int position = radio.audioService.getPosition();
        		// When getPosition returns -1 the text reads 0:00, while the seek bar is still
        		// given the raw -1.
        		if (position != -1) {
        			radio.seekBar.setProgress(position);
        			radio.setTimeText(TimeFormatter.format(position));
        		} else {
        			radio.seekBar.setProgress(position);
        			radio.setTimeText("0:00");
        		}
        		// Reposting only while playing means updates stop once playback is not playing;
        		// nothing here starts them again.
        		if (radio.audioService.isPlaying()) {
        			radio.seekBar.postDelayed(radio.positionUpdater, 1000);
        		}
			} else {
				// No seek bar, update current time only
	        	final int position = radio.audioService.getPosition();
        		if (position != -1) {
        			radio.setTimeText(TimeFormatter.format(position));
        		} else {
        			radio.setTimeText("0:00");
        		}
        		if (radio.audioService.isPlaying()) {
        			radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
        		}
			}
		}
    }
}
