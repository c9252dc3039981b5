package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links AudioCacheService and sets cacheServiceBound while it is connected. It then asks the service
 * to load the cache file named after this activity.
 */
final class CacheServiceConnectionAlt2 implements ServiceConnection {
    final Radio43815 radio;
    
    CacheServiceConnectionAlt2(final Radio43815 radio) {
    	this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
    	radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    	radio.cacheServiceBound = true;
    	
    	final AudioCacheService cacheService = radio.cacheService;
    	cacheService.requestLoad("Radio43815_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
    	// cacheServiceBound is cleared before the activity's own disconnect handling runs.
    	radio.cacheServiceBound = false;
    	radio.trackInfoLoader = null;
    }
}
