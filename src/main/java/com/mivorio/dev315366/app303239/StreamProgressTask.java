/*
 * Updates the Radio43827 playback position display once per tick while the service plays. It sets
 * the seek bar if one exists, writes the formatted time, and reposts the activity's
 * positionRunnable one second later. When playback is not running, it stops rescheduling, and a
 * missing service makes it do nothing.
 */
package com.mivorio.dev315366.app303239;

final class StreamProgressTask implements Runnable {
   final Radio43827 activity;

   StreamProgressTask(Radio43827 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.audioService != null) {
         if(this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            // A position of -1 shows as "0:00", while the seek bar is still given -1.
            if(position != -1) {
               this.activity.seekBar.setProgress(position);
               String time = TimeFormatter.format(position);
               this.activity.setTimeText(time);
            } else {
               this.activity.seekBar.setProgress(position);
               this.activity.setTimeText("0:00");
            }

            if(this.activity.audioService.isPlaying()) {
               // Posting through a view runs the next tick on the UI thread, where the seek bar
               // and text can be touched.
               this.activity.seekBar.postDelayed(this.activity.positionRunnable, 1000L);
            }
         } else {
            // Without a seek bar, only the time text is updated, and the time view carries the
            // repost instead.
            int position = this.activity.audioService.getPosition();
            if(position != -1) {
               String time = TimeFormatter.format(position);
               this.activity.setTimeText(time);
            } else {
               this.activity.setTimeText("0:00");
            }

            if(this.activity.audioService.isPlaying()) {
               this.activity.currentTimeView.postDelayed(this.activity.positionRunnable, 1000L);
            }
         }
      }

   }
}
