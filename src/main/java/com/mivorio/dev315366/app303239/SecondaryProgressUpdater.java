/*
 * Pushes the audio service's position into the seek bar and elapsed-time text once. While playback
 * continues, it reposts updateTimeRunnable one second later, so updates repeat every second until
 * playback stops.
 */
package com.mivorio.dev315366.app303239;

final class SecondaryProgressUpdater implements Runnable {
    final Radio43821 radio;

    SecondaryProgressUpdater(Radio43821 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if(this.radio.audioService != null) {
            if(this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 shows as 0:00, but the seek bar still receives -1 as its
                // progress.
                if(position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setElapsedTime(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setElapsedTime("0:00");
                }

                if(this.radio.audioService.isPlaying()) {
                    // The chain ends once isPlaying is false, so after a pause something must post
                    // updateTimeRunnable again to resume updates.
                    this.radio.seekBar.postDelayed(this.radio.updateTimeRunnable, 1000L);
                }
            } else {
                // With no seek bar, only the text changes, and the repost goes through
                // timeCurrentView, which must then be non-null while playing.
                int position = this.radio.audioService.getPosition();
                if(position != -1) {
                    this.radio.setElapsedTime(TimeFormatter.format(position));
                } else {
                    this.radio.setElapsedTime("0:00");
                }

                if(this.radio.audioService.isPlaying()) {
                    this.radio.timeCurrentView.postDelayed(this.radio.updateTimeRunnable, 1000L);
                }
            }
        }

    }
}
