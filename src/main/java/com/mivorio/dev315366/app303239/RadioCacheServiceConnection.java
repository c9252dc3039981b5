package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds AudioCacheService. It requests a load of this radio's cache file on every connect, and
 * revalidates the track marker on both connect and disconnect.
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
        m_radio.m_cacheService = (AudioCacheService)((ServiceBinder)service).getService();

        // Set the flag to indicate we are connected to the service
        m_radio.m_cacheServiceBoundFlag = true;

        // Always load the cache
        m_radio.m_cacheService.requestLoad("Radio43822_cache.dat");

        // The marker is revalidated right after the load is requested.
        m_radio.validateTrackMarker();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0)
    {
        // Clear the flag to indicate we are no longer connected to the service
        m_radio.m_cacheServiceBoundFlag = false;

        // Clear the counts display while the service is disconnected
        m_radio.clearCacheCountUI();

        // m_cacheService is not cleared on disconnect; only the flag and the count display are.
        m_radio.validateTrackMarker();
    }
}
