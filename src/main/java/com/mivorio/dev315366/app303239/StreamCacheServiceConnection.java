/*
 * Binds Radio43827 to the audio cache service. On connect it stores the service, marks it bound
 * and requests its cache file; on disconnect it clears the flag and trackInfoLoader.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class StreamCacheServiceConnection implements ServiceConnection {
   final Radio43827 activity;

   StreamCacheServiceConnection(Radio43827 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.cacheServiceBound = true;
      // Every connect requests the load again, so a rebind reloads the same named file.
      this.activity.audioCacheService.requestLoad("Radio43827_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.activity.cacheServiceBound = false;
      this.activity.trackInfoLoader = null;
   }
}
