/*
 * When the dialog is cancelled while a track info task exists, it cancels that task with
 * interruption allowed, clears the pending item and task, and removes dialog 3. With no task, the
 * cancel does nothing.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class TrackInfoCancelListener4 implements DialogInterface.OnCancelListener {
   final Radio43826 activity;

   TrackInfoCancelListener4(Radio43826 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.activity.trackInfoTask != null) {
         this.activity.trackInfoTask.cancel(true);
         this.activity.pendingTrackInfoItem = null;
         this.activity.trackInfoTask = null;
         this.activity.removeDialog(3);
      }
   }
}
