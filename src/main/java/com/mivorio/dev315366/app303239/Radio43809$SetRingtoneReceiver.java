/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is
 * started; onReceive compares the action with those names but changes no state and shows nothing.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for listening for messages from SetRingtoneService.
 */
public class Radio43809$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio43809 radio;

    public Radio43809$SetRingtoneReceiver(Radio43809 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (!"com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app303239.SetRingtoneService.ERROR".equals(action);
        }
    }
}
