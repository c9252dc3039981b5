/*
 * Tracks the Radio43825 activity's binding to AudioCacheService. On connect it stores the service,
 * sets cacheServiceBound and asks the service to load "Radio43825_cache.dat"; on disconnect it
 * clears the flag and drops playlistTask.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection
{
	final Radio43825 radio;

	CacheServiceConnection9(Radio43825 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
		ServiceBinder binder = (ServiceBinder)serviceBinder;
		radio.audioCacheService = (AudioCacheService)binder.getService();
		radio.cacheServiceBound = true;
		// Requested on every connect, so each rebind loads from the same file name.
		radio.audioCacheService.requestLoad("Radio43825_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// The bound flag is cleared before the pending task is dropped.
		radio.cacheServiceBound = false;
		radio.playlistTask = null;
	}
}
