/*
 * Binding callback for Radio43812's cache service. On connect it stores the in-process service,
 * raises cacheServiceBound and requests the screen's cache file. On disconnect it lowers the flag
 * and drops playlistLoadTask.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio43812's connection to AudioCacheService: keeps the service, marks it bound and has it load
 * this screen's cache file.
 */
final class CacheConnection2 implements ServiceConnection
{
	final Radio43812 radio;

	CacheConnection2(Radio43812 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.cacheServiceBound = true;
		// The file name is fixed for this screen, so each station screen loads its own cache.
		radio.cacheService.requestLoad("Radio43812_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.cacheServiceBound = false;
		// cacheService keeps its last value; only the flag and the load task are cleared.
		radio.playlistLoadTask = null;
	}
}
