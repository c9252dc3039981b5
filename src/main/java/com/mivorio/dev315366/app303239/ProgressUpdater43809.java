/*
 * Keeps Radio43809's position display current on a one-second loop. Each run reads the service
 * position, updates the seek bar if present and the time text through updateTime. It posts
 * positionUpdater again only while playing; nothing happens while audioService is null.
 */
package com.mivorio.dev315366.app303239;

final class ProgressUpdater43809 implements Runnable {
    final com.mivorio.dev315366.app303239.Radio43809 radio;

    ProgressUpdater43809(com.mivorio.dev315366.app303239.Radio43809 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int pos = radio.audioService.getPosition();
                // -1 is passed to the seek bar unchanged, but formatTime is skipped and the label
                // reads 0:00.
                if (pos != -1) {
                    radio.seekBar.setProgress(pos);
                    Radio43809.updateTime(radio, Radio43809.formatTime(pos));
                } else {
                    radio.seekBar.setProgress(pos);
                    Radio43809.updateTime(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                Radio43809.isTimeEnabled();
                int pos = radio.audioService.getPosition();
                if (pos != -1) {
                    Radio43809.updateTime(radio, Radio43809.formatTime(pos));
                } else {
                    Radio43809.updateTime(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // With no seek bar, timeView carries the repost and must be non-null.
                    radio.timeView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
