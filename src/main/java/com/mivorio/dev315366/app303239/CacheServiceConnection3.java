/*
 * Connection to the cache service. On connect it stores the service taken from the binder, sets
 * cacheServiceBound and asks the service to load its data file. On disconnect it clears that flag.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {

	private final Radio43810 radio;

	CacheServiceConnection3(Radio43810 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The unchecked cast expects the service's onBind to return a ServiceBinder; any other
		// binder type throws ClassCastException here.
		ServiceBinder<AudioCacheService> binder = (ServiceBinder<AudioCacheService>) service;
		radio.audioCacheService = binder.getService();
		radio.cacheServiceBound = true;
		radio.audioCacheService.requestLoad("Radio43810_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		radio.cacheServiceBound = false;
		// A disconnect clears the pending task as well as the ready flag.
		radio.pendingTask = null;
	}
}
