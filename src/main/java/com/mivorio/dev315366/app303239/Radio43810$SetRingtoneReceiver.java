/*
 * Registered by the list activity for the ringtone service's set and error broadcasts. Its
 * onReceive only reads the intent action and compares it with those names, and changes no state.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43810$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio43810 activity;

    public Radio43810$SetRingtoneReceiver(final Radio43810 radio43810) {
        activity = radio43810;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app303239.SetRingtoneService.ERROR".equals(action);
        }
    }
}
