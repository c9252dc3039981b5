/*
 * Holds Radio43792's link to the audio cache service. On connect it stores the service, sets
 * cacheServiceBound and asks it to load the host's cache data file. On disconnect it clears the
 * bound flag and the host's cache state.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

    final Radio43792 radio;

    CacheServiceConnection(Radio43792 radio) {
        this.radio = radio;
        return;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or this cast
        // throws.
        this.radio.audioCacheService = ((AudioCacheService) ((ServiceBinder) binder).getService());
        this.radio.cacheServiceBound = true;
        // requestLoad is called through the field just assigned, so loading starts only once the
        // service is stored.
        this.radio.audioCacheService.requestLoad("Radio43792_cache.dat");
        Radio43792.getPlaylistKey();
        return;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.cacheServiceBound = false;
        this.radio.clearCacheState();
        Radio43792.getPlaylistKey();
        return;
    }
}
