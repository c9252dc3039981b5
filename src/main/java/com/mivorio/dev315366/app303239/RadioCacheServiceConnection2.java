package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds AudioCacheService. It requests a load of this radio's cache file on every connect, and
 * revalidates the track marker on both connect and disconnect.
 */
final class RadioCacheServiceConnection2 implements ServiceConnection
{
    final Radio43823 m_radio;
    RadioCacheServiceConnection2(Radio43823 R)
    {
        m_radio = R;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        // Get a reference to the Audio Cache service
        m_radio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();

        // Set the flag to indicate we are connected to the service
        m_radio.serviceBoundFlag = true;

        // Always load the cache
        m_radio.cacheService.requestLoad("Radio43823_cache.dat");

        // The marker is revalidated right after the load is requested.
        m_radio.validateTrackMarker();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0)
    {
        // Clear the flag to indicate we are no longer connected to the service
        m_radio.serviceBoundFlag = false;

        // Clear the counts display while the service is disconnected
        m_radio.clearCacheCountUI();

        // cacheService is not cleared on disconnect; only the flag and the count display are.
        m_radio.validateTrackMarker();
    }
}
