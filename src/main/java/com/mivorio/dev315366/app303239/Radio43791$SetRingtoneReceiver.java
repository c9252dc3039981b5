/*
 * Receives the ringtone service's success and error broadcasts for the Radio43791 activity and
 * takes no action on either.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    public class Radio43791$SetRingtoneReceiver extends BroadcastReceiver {
        final Radio43791 activity;

        public Radio43791$SetRingtoneReceiver(Radio43791 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Both recognised actions are handled as no-ops, and any other action is ignored as
            // well.
            if ("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }
