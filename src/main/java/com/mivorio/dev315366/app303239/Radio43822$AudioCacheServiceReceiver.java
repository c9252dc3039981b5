/*
 * Broadcast receiver holding a Radio43822 reference; on each broadcast it reads that reference
 * into a local and takes no other action.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43822$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio43822 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        final Radio43822 activity = this.activity;
    }
}
