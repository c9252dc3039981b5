package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps a reference to the activity, but incoming cache broadcasts change nothing on this screen.
 */
public class Radio43826$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio43826 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // cache broadcasts need no handling in this screen
    }
}
