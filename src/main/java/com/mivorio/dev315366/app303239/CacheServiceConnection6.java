/*
 * Links Radio43817 to the cache service. On connect it stores the service taken from the binder,
 * sets the bound flag and asks the service to load the activity's own cache file. On disconnect it
 * clears the flag and drops downloadTask.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A {@link ServiceConnection} that binds {@link Radio43817} to
 * the {@link AudioCacheService}.
 */
final class CacheServiceConnection6 implements ServiceConnection {

	final Radio43817 radio;

	CacheServiceConnection6(Radio43817 audioPlayerActivity) {
		radio = audioPlayerActivity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder whose service is an AudioCacheService, or the casts
		// throw ClassCastException.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		radio.cacheServiceBound = true;

		radio.audioCacheService.requestLoad("Radio43817_cache.dat");

	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.cacheServiceBound = false;
		radio.downloadTask = null;
	}
}
