/*
 * Receives the cache loader's result broadcasts and applies them to the owning service's load
 * state. A message is acted on only when its FILENAME equals the service's loadingFile, so results
 * for a load that was replaced by another are dropped. On LOADED the parceled cache replaces
 * service.cache and its name becomes loadedFile. On CANCELLED or ERROR only the load is ended. In
 * each matching case an AudioCache broadcast goes out before loading and loadingFile are reset.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app303239.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String fileName = intent
					.getStringExtra("com.mivorio.dev315366.app303239.extra.FILENAME");
			if (fileName != null && fileName.equals(service.loadingFile)) {
				service.loadedFile = fileName;
				service.cache = (AudioCacheMap) intent
						.getParcelableExtra("com.mivorio.dev315366.app303239.extra.AUDIO_CACHE");
				// pendingLoad is cleared when it names the file just loaded, so the saver receiver
				// cannot start a second load of it when a save ends.
				if(fileName.equals(service.pendingLoad)) {
					service.pendingLoad = "";
				}
				// The cache object taken from the intent is new, so a LoaderCallback around this
				// receiver is attached to it here.
				service.cache.setListener(new LoaderCallback(this));
				service.broadcastLoaded(fileName);
				service.loading = false;
				service.loadingFile = "";
			}
		}
		else if ("com.mivorio.dev315366.app303239.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String fileName = intent
					.getStringExtra("com.mivorio.dev315366.app303239.extra.FILENAME");
			if (fileName != null && fileName.equals(service.loadingFile)) {
				service.broadcastCancelled(fileName);
				service.loading = false;
				service.loadingFile = "";
			}
		}
		else if ("com.mivorio.dev315366.app303239.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String fileName = intent
					.getStringExtra("com.mivorio.dev315366.app303239.extra.FILENAME");
			if (fileName != null && fileName.equals(service.loadingFile)) {
				service.broadcastError();
				service.loading = false;
				service.loadingFile = "";
			}
		}
	}

}
