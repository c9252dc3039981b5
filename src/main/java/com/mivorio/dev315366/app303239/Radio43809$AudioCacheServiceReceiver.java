/*
 * Broadcast receiver whose onReceive only queries Radio43809.isCacheEnabled, a fixed false flag,
 * and changes no state.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43809$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio43809 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio43809.isCacheEnabled();
    }
}
