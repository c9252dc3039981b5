package com.mivorio.dev315366.app303239;

import android.view.View;

/**
 * Each run flips the current-time view between visible and hidden, so posting it repeatedly makes
 * the time blink.
 */
final class VisibilityBlinkTask implements Runnable {
   final Radio43826 activity;

   VisibilityBlinkTask(Radio43826 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      boolean visible = true;
      if(this.activity.timeCurrentView != null) {
         if(this.activity.timeHidden) {
            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
         } else {
            this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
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
