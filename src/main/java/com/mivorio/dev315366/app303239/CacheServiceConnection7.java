package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
    final Radio43819 radio;

    CacheServiceConnection7(Radio43819 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioCacheService = (AudioCacheService) binder.getService();
        radio.cacheServiceBound = true;

        radio.audioCacheService.requestLoad("Radio43819_cache.dat");

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag and pendingLoader change here, and audioCacheService keeps its last
        // reference.
        radio.cacheServiceBound = false;
        // On disconnect the pending refresh task is dropped, since it reads the cache service.
        radio.pendingLoader = null;

    }
}
