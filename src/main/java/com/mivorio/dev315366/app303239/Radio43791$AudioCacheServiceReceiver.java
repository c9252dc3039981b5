/*
 * Broadcast receiver that keeps a reference to a Radio43791 activity but takes no action on any
 * intent it receives.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    public class Radio43791$AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio43791 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing to do
        }
    }
