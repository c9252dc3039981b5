/*
 * Receives broadcasts for a Radio43823 activity without reacting: onReceive only copies the
 * activity field into a local.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43823$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio43823 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio43823 activity = this.activity;
    }
}
