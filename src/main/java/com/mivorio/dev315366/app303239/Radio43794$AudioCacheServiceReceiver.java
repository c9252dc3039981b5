/*
 * Broadcast receiver that copies its activity field into a local variable in onReceive and takes
 * no other action on any intent.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43794$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio43794 activity;

    public void onReceive(final Context context, final Intent intent) {
        Radio43794 activity = this.activity;
    }
}
