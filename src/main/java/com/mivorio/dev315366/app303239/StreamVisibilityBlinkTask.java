/*
 * Each run flips the current time view between visible and invisible, tracking the state in
 * timeHidden. It makes one flip and does not schedule itself again.
 */
package com.mivorio.dev315366.app303239;

import android.view.View;

final class StreamVisibilityBlinkTask implements Runnable {
   final Radio43827 activity;

   StreamVisibilityBlinkTask(Radio43827 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.currentTimeView != null) {
         if(this.activity.timeHidden) {
            this.activity.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.activity.currentTimeView.setVisibility(View.INVISIBLE);
         }

         // The flag is toggled only when the view exists, so it stays in step with what is on
         // screen.
         this.activity.timeHidden = !this.activity.timeHidden;
      }

   }
}
