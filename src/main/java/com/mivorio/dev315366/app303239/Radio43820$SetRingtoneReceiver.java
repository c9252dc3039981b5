/*
 * Holds the Radio43820 activity, which registers it in onStart for the SetRingtoneService
 * RINGTONE_SET and ERROR actions. Its onReceive reads the action and compares it with those names,
 * but it updates nothing on the activity.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43820$SetRingtoneReceiver extends BroadcastReceiver
{
   final Radio43820 activity;

   public Radio43820$SetRingtoneReceiver(final Radio43820 activity)
   {
      super();
      this.activity = activity;
   }
   
   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      if( !"com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET".equals( action ) )
      {
         "com.mivorio.dev315366.app303239.SetRingtoneService.ERROR".equals( action );
      }
   }
}
