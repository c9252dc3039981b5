/*
 * Keeps a link to the audio cache service: on connect it stores the service on the activity, marks
 * it bound and asks it to load the cache file; on disconnect it clears the bound flag and the
 * playlist task reference.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class CacheServiceConnection43791 implements ServiceConnection {
    private final Radio43791 radio;
    
    CacheServiceConnection43791(Radio43791 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        radio.cacheServiceBound = true;
        
        // The load is requested only after the field and flag are set, so code reading them while
        // the load runs sees a bound service.
        radio.audioCacheService.requestLoad("Radio43791_cache.dat");
    }
    
    @Override
    public void onServiceDisconnected(ComponentName className) {
        // cacheServiceBound goes false before the disconnect handler runs, so the handler sees the
        // service as gone.
        radio.cacheServiceBound = false;
        radio.playlistTask = null;
    }
}
