/*
 * Broadcast receiver that keeps a package-visible reference to the radio activity in its radio
 * field, which onReceive reads.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43817$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio43817 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio43817 radio = this.radio;
    }
}
