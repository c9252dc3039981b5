/*
 * Receives the ringtone service's success and error broadcasts for the radio activity and matches
 * both actions, taking no further step for either. The activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43794$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio43794 activity;

    public Radio43794$SetRingtoneReceiver(Radio43794 activity1) {
        super();
        activity = activity1;
    }

    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        if ("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
