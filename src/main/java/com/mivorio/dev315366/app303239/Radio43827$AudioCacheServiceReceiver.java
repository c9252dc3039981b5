/*
 * Keeps a reference to the radio activity, but its onReceive takes no action for any broadcast it
 * is given.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43827$AudioCacheServiceReceiver extends BroadcastReceiver
  {
    Radio43827 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
  }
