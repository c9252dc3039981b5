/*
 * Broadcast receiver holding the radio activity, which registers it in onStart for the
 * ringtone-set and ringtone-error actions and unregisters it in onStop; onReceive compares the
 * intent's action with those two strings.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43817$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio43817 radio;

    public Radio43817$SetRingtoneReceiver(Radio43817 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else {
            if ("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
}
