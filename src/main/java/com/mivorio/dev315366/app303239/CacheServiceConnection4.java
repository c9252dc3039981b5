/*
 * Binds Radio43813 to the audio cache service: it stores the service, marks it bound and asks it
 * to load the cache file named here.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4
    implements ServiceConnection
{

    CacheServiceConnection4(Radio43813 radio)
    {
        this.radio = radio;
    }

    final Radio43813 radio;

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheServiceBound = true;
        radio.cacheService.requestLoad("Radio43813_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheServiceBound = false;
        // Disconnection nulls playlistLoader as well as clearing the bound flag.
        radio.playlistLoader = null;
    }
}
