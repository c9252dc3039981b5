/*
 * Links a Radio43821 to a bound AudioCacheService. On connect it stores the service, marks it
 * bound and asks it to load this screen's own cache file. On disconnect it clears the bound flag
 * and drops pendingTask.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheConnection implements ServiceConnection {
    final Radio43821 radio;

    SecondaryCacheConnection(Radio43821 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.radio.cacheServiceBound = true;
        this.radio.audioCacheService.requestLoad("Radio43821_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before the pending task is dropped.
        this.radio.cacheServiceBound = false;
        this.radio.pendingTask = null;
    }
}
