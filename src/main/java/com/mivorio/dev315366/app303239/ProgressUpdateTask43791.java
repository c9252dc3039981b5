/*
 * Writes the playback position to the seek bar and the current-time label. While the service is
 * playing, it reposts the activity's positionUpdater one second later, on the seek bar if there is
 * one, otherwise on the time view.
 */
package com.mivorio.dev315366.app303239;

class ProgressUpdateTask43791 implements Runnable {
    private final Radio43791 radio;
    
    ProgressUpdateTask43791(Radio43791 radio) {
        this.radio = radio;
    }
    
    @Override
    public void run() {
        if(radio.audioService != null) {
            if(radio.seekBar != null) {
                int seekPosition = radio.audioService.getPosition();

                // The service reports -1 when it has no position; the label then shows 0:00.
                if(seekPosition != -1) {
                    radio.seekBar.setProgress(seekPosition);
                    radio.setCurrentTime(TimeFormatter.format(seekPosition));
                } else {
                    radio.seekBar.setProgress(seekPosition);
                    radio.setCurrentTime("0:00");
                }

                // Once playback stops, nothing is reposted, so the loop ends until something posts
                // positionUpdater again.
                if(radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
            } else {
                int position = radio.audioService.getPosition();
                if(position != -1) {
                    radio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    radio.setCurrentTime("0:00");
                }

                if(radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
                }
            }
        }
    }
}
