package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds AudioCacheService. It requests a load of this radio's cache file on every connect.
 */
final class RadioCacheServiceConnection implements ServiceConnection
{
    final Radio43822 m_radio;
    RadioCacheServiceConnection(Radio43822 radio)
    {
        m_radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        // Get a reference to the Audio Cache service
        m_radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();

        // Set the flag to indicate we are connected to the service
        m_radio.cacheServiceBound = true;

        // Always load the cache
        m_radio.audioCacheService.requestLoad("Radio43822_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0)
    {
        // Clear the flag to indicate we are no longer connected to the service
        m_radio.cacheServiceBound = false;

        // Drop the pending cache task while the service is disconnected
        m_radio.playlistLoadTask = null;
        // audioCacheService is not cleared on disconnect; only the flag and the pending task are.
    }
}
