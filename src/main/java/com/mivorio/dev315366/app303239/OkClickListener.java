/*
 * Clears the activity's showingTrackInfo flag when a dialog button is pressed, whichever button
 * index arrives.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
   final Radio43826 activity;

   OkClickListener(Radio43826 activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo = false;
   }
}
