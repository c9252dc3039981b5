/*
 * Holds Radio43793's link to the audio cache service. On connect it stores the service, marks it
 * bound and requests a load of its cache data file. On disconnect it resets the bound state.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {

    final Radio43793 radio;

    CacheServiceConnectionAlt(Radio43793 radio) {
        this.radio = radio;
        return;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or the cast throws.
        this.radio.audioCacheService = ((AudioCacheService) ((ServiceBinder) binder).getService());
        this.radio.cacheServiceBound = true;
        // The file name differs from the one Radio43792 loads, so each host reads its own cache
        // data.
        this.radio.audioCacheService.requestLoad("Radio43793_cache.dat");
        return;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The bound flag and the list task are cleared together.
        this.radio.cacheServiceBound = false;
        this.radio.listTask = null;
        return;
    }
}
