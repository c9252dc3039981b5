/*
 * Ties Radio43795 to the cache service. On connect it unwraps the binder, stores the
 * AudioCacheService, marks it bound and asks it to load Radio43795_cache.dat. On disconnect it
 * clears the flag and calls two of the activity's static accessors; audioCacheService itself is
 * not cleared.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to AudioCacheService. cacheServiceBound tracks whether the cache service is currently
 * connected.
 */
final class CacheConnection implements ServiceConnection {
    final com.mivorio.dev315366.app303239.Radio43795 radio;

    CacheConnection(com.mivorio.dev315366.app303239.Radio43795 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name,
                                         IBinder service) {
        // Both casts assume the binder is a ServiceBinder whose getService returns an
        // AudioCacheService; any other binder makes them throw ClassCastException.
        radio.audioCacheService = ((com.mivorio.dev315366.app303239.AudioCacheService) ((com.mivorio.dev315366.app303239.ServiceBinder) service)
                .getService());
        radio.cacheServiceBound = true;
        radio.audioCacheService
                .requestLoad("Radio43795_cache.dat");
        com.mivorio.dev315366.app303239.Radio43795.access$4400();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = (false);
        com.mivorio.dev315366.app303239.Radio43795.access$7100(radio);
        com.mivorio.dev315366.app303239.Radio43795.access$4400();
    }
}
