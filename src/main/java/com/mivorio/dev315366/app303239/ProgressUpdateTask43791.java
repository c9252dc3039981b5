package com.mivorio.dev315366.app303239;

/**
 * Updates the shown position and reposts itself every 1000 ms only while the service is playing,
 * so updates stop when playback stops.
 */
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

                // A position of -1 shows "0:00", but the seek bar still receives -1 as its
                // progress.
                if(seekPosition != -1) {
                    radio.seekBar.setProgress(seekPosition);
                    radio.setCurrentTimeText(Radio43791.getNowString(seekPosition));
                } else {
                    radio.seekBar.setProgress(seekPosition);
                    radio.setCurrentTimeText("0:00");
                }

                if(radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
            } else {
                // Without a seek bar only the time text updates, and the repost goes through
                // currentTimeView.
                Radio43791.onServiceRequired();

                int position = radio.audioService.getPosition();
                if(position != -1) {
                    radio.setCurrentTimeText(Radio43791.getNowString(position));
                } else {
                    radio.setCurrentTimeText("0:00");
                }

                if(radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
                }
            }
        }
    }
}
