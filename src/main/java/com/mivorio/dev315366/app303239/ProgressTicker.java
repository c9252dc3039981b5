/*
 * Refreshes the elapsed time text from the audio service position, and the progress bar too if one
 * exists. While playback continues, it then reposts positionUpdater one second later. With no
 * audio service it does nothing and schedules nothing.
 */
package com.mivorio.dev315366.app303239;

final class ProgressTicker implements Runnable {
    final Radio43823 radio;

    ProgressTicker(Radio43823 activity) {
        this.radio = activity;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.progressBar != null) {
                final int position = this.radio.audioService.getPosition();
                // A position of -1 is still written to the bar unchanged, but the text shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    this.radio.progressBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.format(position));
                }
                else {
                    this.radio.progressBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }

                // The repost happens only while playing, so a pause or stop ends the one-second
                // refresh loop after this run.
                if (this.radio.audioService.isPlaying()) {
                    this.radio.progressBar.postDelayed(this.radio.positionUpdater, 1000);
                }
            }
            else {
                final int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.setTimeText(TimeFormatter.format(position));
                }
                else {
                    this.radio.setTimeText("0:00");
                }
    
                if (this.radio.audioService.isPlaying()) {
                    this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000);
                }
            }
        }
    }
}
