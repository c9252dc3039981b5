/*
 * Closes dialog 3 and shows a long toast saying the track info could not be obtained, leaving
 * every track info field unchanged.
 */
package com.mivorio.dev315366.app303239;

import android.widget.Toast;

final class TrackInfoFailureToast implements Runnable {
   final Radio43826 activity;

   TrackInfoFailureToast(Radio43826 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
