/*
 * Keeps a Radio43828 screen linked to the cache service by storing the service reference and the
 * bound flag on that screen, where other code can reach them.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load Radio43828_cache.dat. cacheServiceBound is true only
 * between connect and disconnect.
 */
final class CacheServiceConnection11 implements ServiceConnection {
    final Radio43828 radio;

    CacheServiceConnection11(Radio43828 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder; any other binder type makes this cast throw
        // ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheServiceBound = true;
        // The load is requested only after the reference and flag are stored, so the screen
        // already counts as bound when requestLoad runs.
        radio.audioCacheService.requestLoad("Radio43828_cache.dat");
        Radio43828.getDefaultRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is reset; audioCacheService keeps its last reference.
        radio.cacheServiceBound = false;
        // The screen's cache status task is then handed to Radio43828.clearCacheStatusTask.
        Radio43828.clearCacheStatusTask(radio);
        Radio43828.getDefaultRepeatMode();
    }
}
