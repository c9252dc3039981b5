/*
 * Binding callback for Radio43816's cache service. On connect it keeps the service, sets
 * cacheServiceBound and requests the screen's cache file. On disconnect it drops the flag and the
 * pending playlistLoadTask.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio43816 to the AudioCacheService, which then loads this screen's own cache file.
 */
final class CacheConnection43816 implements ServiceConnection
{
	final Radio43816 radio;

	CacheConnection43816(Radio43816 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		radio.cacheServiceBound = true;
		// The file name is fixed for this screen, so no other screen's cache is loaded here.
		radio.audioCacheService.requestLoad("Radio43816_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.cacheServiceBound = false;
		// audioCacheService is kept; only the flag and the load task are reset.
		radio.playlistLoadTask = null;
	}
}
