/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for the activity, which
 * registers it in onStart and unregisters it in onStop; neither branch acts.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43818$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio43818 activity;

    public Radio43818$SetRingtoneReceiver(Radio43818 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions fall through both checks.
        if ("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing is shown on success
        } else if ("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR".equals(action)) {
            // Nothing is shown on error
        }
    }
}
