/*
 * Refreshes the elapsed time text from the audio service position, and the seek bar too if one
 * exists. While playback continues, it then reposts positionUpdater one second later. With no
 * audio service it does nothing and schedules nothing.
 */
package com.mivorio.dev315366.app303239;

final class ProgressTickerAlt implements Runnable {
    final Radio43824 radio;

    ProgressTickerAlt(Radio43824 activity) {
        this.radio = activity;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                final int position = this.radio.audioService.getPosition();
                // A position of -1 is still written to the seek bar unchanged, but the text shows
                // 0:00 instead of a formatted time.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setElapsedText(TimeFormatter.format(position));
                }
                else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setElapsedText("0:00");
                }
                
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
                }
            }
            else {
                final int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.setElapsedText(TimeFormatter.format(position));
                }
                else {
                    this.radio.setElapsedText("0:00");
                }
    
                // Without a seek bar the repost goes through currentTimeView, so that view must be
                // non-null whenever playback is running.
                if (this.radio.audioService.isPlaying()) {
                    this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000);
                }
            }
        }
    }
}
