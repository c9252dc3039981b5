/*
 * Listens for the ringtone service's success and error broadcasts on behalf of the radio activity;
 * onReceive reads the action and compares it against both names, but no branch changes any state.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43827$SetRingtoneReceiver extends BroadcastReceiver
  {
    final Radio43827 radio;

    public Radio43827$SetRingtoneReceiver(Radio43827 radio)
    {
      super();
      this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!"com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET".equals(action))
      {
        "com.mivorio.dev315366.app303239.SetRingtoneService.ERROR".equals(action);
      }
    }
  }
