/*
 * Broadcast receiver whose onReceive ignores every intent it gets; it declares only a
 * package-visible Radio43829 host field.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43829$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio43829 host;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
