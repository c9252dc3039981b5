/*
 * Broadcast receiver that holds a package-private reference to the Radio43820 activity; its
 * onReceive does nothing with any intent it receives.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43820$AudioCacheServiceReceiver extends BroadcastReceiver
{
   Radio43820 activity;

   @Override
   public void onReceive(Context context, Intent intent)
   {
   }
}
