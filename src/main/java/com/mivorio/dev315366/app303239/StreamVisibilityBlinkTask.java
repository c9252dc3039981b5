package com.mivorio.dev315366.app303239;

import android.view.View;

/**
 * Each run flips the current-time view between visible and hidden, so repeated posting makes the
 * time blink.
 */
final class StreamVisibilityBlinkTask implements Runnable {
   final Radio43827 activity;

   StreamVisibilityBlinkTask(Radio43827 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      boolean visible = true;
      if(this.activity.currentTimeView != null) {
         if(this.activity.timeHidden) {
            this.activity.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.activity.currentTimeView.setVisibility(View.INVISIBLE);
         }

         if(this.activity.timeHidden) {
            visible = false;
         }

         // timeHidden always ends as the opposite of its value on entry. 0 is VISIBLE and 4 is
         // INVISIBLE.
         this.activity.timeHidden = visible;
      }

   }
}
