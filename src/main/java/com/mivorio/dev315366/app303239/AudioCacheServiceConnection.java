/*
 * Binds Radio43789 to the audio cache service. On connect it stores the service, sets the bound
 * flag and asks the service to load this screen's cache file. On disconnect it clears the flag and
 * drops pendingAction.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache service connection for Radio43789: cacheServiceBound is the flag that tracks it, and the
 * service loads the cache file kept for this screen.
 */
final class AudioCacheServiceConnection implements ServiceConnection
{
	final Radio43789 radio;

	AudioCacheServiceConnection(Radio43789 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.cacheServiceBound = true;
		// The service must be stored first, since the load request goes through the field just
		// set.
		radio.audioCacheService.requestLoad("Radio43789_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		radio.cacheServiceBound = false;
		radio.pendingAction = null;
	}
}
