/*
 * Updates Radio43793's time text, and its seek bar when there is one, from the service's position.
 * While the service plays, it posts progressRunnable again one second later, so updates repeat
 * once per second. Nothing happens when no service is bound.
 */
package com.mivorio.dev315366.app303239;

final class ProgressUpdateRunnableAlt implements Runnable {

    final Radio43793 radio;

    ProgressUpdateRunnableAlt(Radio43793 radio) {
        this.radio = radio;
        return;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            // Without a seek bar, timeCurrentView carries the repost, so it must be non-null on
            // this path.
            if (this.radio.seekBar == null) {
                int position = this.radio.audioService.getPosition();
                // -1 is shown as 0:00; any other value goes through TimeFormatter.format.
                if (position == -1) {
                    this.radio.setTimeText("0:00");
                } else {
                    this.radio.setTimeText(TimeFormatter.format(position));
                }
                // A paused or stopped service gets no repost, which ends the one-second loop.
                if (this.radio.audioService.isPlaying()) {
                    this.radio.timeCurrentView.postDelayed(this.radio.progressRunnable, 1000L);
                }
            } else {
                int position = this.radio.audioService.getPosition();
                if (position == -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.format(position));
                }
                if (this.radio.audioService.isPlaying()) {
                    // The repost is made on the seek bar view here, since that view is known to be
                    // non-null on this path.
                    this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000L);
                }
            }
        }
        return;
    }
}
