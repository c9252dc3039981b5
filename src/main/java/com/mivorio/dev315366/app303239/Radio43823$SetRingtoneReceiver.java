/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for a Radio43823 activity;
 * onReceive reads the action but changes no state and shows nothing for either result.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43823$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio43823 activity;

    public Radio43823$SetRingtoneReceiver(Radio43823 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET".equals(action) && "com.mivorio.dev315366.app303239.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
