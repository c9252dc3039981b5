/*
 * Shows the playback position once per run and posts itself again every second while the service
 * is playing, either through the seek bar or through the time text alone.
 */
package com.mivorio.dev315366.app303239;

final class ProgressUpdateRunnable5 implements Runnable {
    final Radio43828 radio;

    ProgressUpdateRunnable5(Radio43828 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no service bound nothing is updated and the cycle ends.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int currentPosition = radio.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (currentPosition != -1) {
                    radio.seekBar.setProgress(currentPosition);
                    Radio43828.showCurrentTime(radio, Radio43828.formatTime(currentPosition));
                }
                else {
                    radio.seekBar.setProgress(currentPosition);
                    Radio43828.showCurrentTime(radio, "0:00");
                }
                // The next run is posted only while isPlaying is true, so pausing or stopping ends
                // the chain until it is posted again.
                if (radio.audioService.isPlaying()) radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            }
            else {
                // Without a seek bar only the time text changes, and the next run is posted on
                // currentTimeView.
                Radio43828.isSeekBarEnabled();
                int currentPosition = radio.audioService.getPosition();
                if (currentPosition != -1) {
                    Radio43828.showCurrentTime(radio, Radio43828.formatTime(currentPosition));
                }
                else {
                    Radio43828.showCurrentTime(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
            }
        }
    }
}
