/*
 * Runs the same binding flow for Radio43809. On connect it stores the AudioCacheService from the
 * ServiceBinder, sets cacheServiceBound and requests Radio43809_cache.dat. On disconnect it clears
 * the flag and runs clearPlaylistTask before defaultRepeatMode.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache service connection for Radio43809. cacheServiceBound is the flag that tracks it.
 */
final class CacheConnection43809 implements ServiceConnection {
    final com.mivorio.dev315366.app303239.Radio43809 radio;

    CacheConnection43809(com.mivorio.dev315366.app303239.Radio43809 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The casts assume this app's ServiceBinder wrapping an AudioCacheService; any other
        // binder throws ClassCastException here.
        radio.cacheService = ((AudioCacheService) ((ServiceBinder) service).getService());
        radio.cacheServiceBound = true;
        radio.cacheService.requestLoad("Radio43809_cache.dat");
        Radio43809.defaultRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = (false);
        Radio43809.clearPlaylistTask(radio);
        Radio43809.defaultRepeatMode();
    }
}
