/*
 * Stores the bound cache service on the activity and at once asks it to load the named data file.
 * On disconnect, audioCacheService stays set.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2
    implements ServiceConnection
{

    final Radio43794 radio;

    CacheServiceConnection2(Radio43794 radio43794)
    {
        radio = radio43794;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheServiceBound = true;
        // The load is requested on every connect, so each rebind asks for the file again.
        radio.audioCacheService.requestLoad("Radio43794_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Clears the bound flag and the pending action.
        radio.cacheServiceBound = false;
        radio.playbackRequest = null;
    }
}
