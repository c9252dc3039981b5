/*
 * Refreshes Radio43795's playback position. Each run reads the service position, puts it on the
 * seek bar when there is one and always shows it as text through access$5600. It reposts
 * positionRunnable one second later only while the service is playing, so the loop ends by itself
 * once playback stops or pauses. Nothing runs while audioService is null.
 */
package com.mivorio.dev315366.app303239;

final class ProgressUpdater implements Runnable {
    final com.mivorio.dev315366.app303239.Radio43795 radio;

    ProgressUpdater(com.mivorio.dev315366.app303239.Radio43795 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int i = radio.audioService.getPosition();
                // A position of -1 still reaches the seek bar as is, but the label shows 0:00
                // instead of the formatted value.
                if (i != -1) {
                    radio.seekBar.setProgress(i);
                    com.mivorio.dev315366.app303239.Radio43795.access$5600(radio,
                            com.mivorio.dev315366.app303239.Radio43795.access$2800(i));
                } else {
                    radio.seekBar.setProgress(i);
                    com.mivorio.dev315366.app303239.Radio43795.access$5600(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(
                            radio.positionRunnable, 1000L);
                }
            } else {
                com.mivorio.dev315366.app303239.Radio43795.access$3700();
                int j = radio.audioService.getPosition();
                if (j != -1) {
                    com.mivorio.dev315366.app303239.Radio43795.access$5600(radio,
                            com.mivorio.dev315366.app303239.Radio43795.access$2800(j));
                } else {
                    com.mivorio.dev315366.app303239.Radio43795.access$5600(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // Without a seek bar the repost goes through timeCurrentView, which must be
                    // non-null here while playing.
                    radio.timeCurrentView.postDelayed(
                            radio.positionRunnable, 1000L);
                }
            }
        }
    }
}
