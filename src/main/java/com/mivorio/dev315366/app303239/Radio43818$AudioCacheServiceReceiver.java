package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Not registered by Radio43818.onStart, which registers only the playback, ringtone and playlist
 * manager receivers.
 */
public class Radio43818$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio43818 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache events are not acted on by this screen
        Radio43818 activity = this.activity;
    }
}
