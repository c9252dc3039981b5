/*
 * Binding callback for Radio43811's cache service. Connecting stores the service, raises
 * cacheServiceBound and asks it to load the screen's file. Disconnecting lowers the flag and
 * clears pendingAction.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio43811's connection to AudioCacheService: keeps the service, marks it bound and has it load
 * this screen's cache file.
 */
final class CacheConnection43811 implements ServiceConnection
{
	final Radio43811 radio;

	CacheConnection43811(Radio43811 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.cacheServiceBound = true;
		// The load is requested only after the field is assigned, because it is called through
		// that field.
		radio.audioCacheService.requestLoad("Radio43811_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.cacheServiceBound = false;
		// audioCacheService itself is not cleared, so cacheServiceBound is what tells whether it
		// is live.
		radio.pendingAction = null;
	}
}
