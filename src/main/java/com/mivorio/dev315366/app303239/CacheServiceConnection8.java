package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the cache service binding and asks it to load the cache file as soon as it connects.
 */
final class CacheServiceConnection8 implements ServiceConnection {
    final Radio43824 radio;

    CacheServiceConnection8(Radio43824 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Cast the IBinder and get the AudioCacheService instance
        ServiceBinder binder = (ServiceBinder)service;
        this.radio.audioCacheService = (AudioCacheService) binder.getService();
        this.radio.cacheServiceBound = true;

        // The file name carries this activity's class name.
        this.radio.audioCacheService.requestLoad("Radio43824_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Cleanup after ourselves
        this.radio.cacheServiceBound = false;
        // The pending operation is dropped when the connection drops, but audioCacheService is
        // not cleared here.
        this.radio.pendingOperation = null;
    }
};
