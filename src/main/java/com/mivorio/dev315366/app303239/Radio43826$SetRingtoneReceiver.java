/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of the Radio43826
 * activity. It reads the action but changes no activity state or view.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43826$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio43826 activity;

    public Radio43826$SetRingtoneReceiver(Radio43826 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (!"com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
            "com.mivorio.dev315366.app303239.SetRingtoneService.ERROR".equals(intentAction);
        }
    }
}
