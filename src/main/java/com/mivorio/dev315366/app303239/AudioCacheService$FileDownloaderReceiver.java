/*
 * Copies the file downloader's broadcasts into per-uri state in the service's cache. Each message
 * is keyed by FROM_URI and is ignored when that uri is null, empty or not held by service.cache.
 * DOWNLOADING and DOWNLOADED update the status and are rebroadcast with the TO_PATH target.
 * DOWNLOADED also marks the item playable and passes AUTOPLAY on (false when absent). CANCELLED
 * only records the status, and ERROR records it and reports the error.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app303239.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String from = intent
					.getStringExtra("com.mivorio.dev315366.app303239.extra.FROM_URI");
			if (from != null && from.length() > 0) {
				// Events for uris the current cache does not hold, for example after a load
				// replaced the cache, change nothing here.
				if(service.cache.containsItem(from)) {
					String path = intent
							.getStringExtra("com.mivorio.dev315366.app303239.extra.TO_PATH");
					service.cache.setStatus(from, CacheState.DOWNLOADING);

					service.broadcastDownloading(from, path);
				}
			}
		}
		// Unlike the branches below, this is a plain if rather than else-if. An intent carries a
		// single action, so at most one branch still runs.
		if ("com.mivorio.dev315366.app303239.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String from = intent
					.getStringExtra("com.mivorio.dev315366.app303239.extra.FROM_URI");
			if (from != null && from.length() > 0) {
				if(service.cache.containsItem(from)) {
					String path = intent
							.getStringExtra("com.mivorio.dev315366.app303239.extra.TO_PATH");
					service.cache.setPlayable(from, true);
					service.cache.setStatus(from, CacheState.DOWNLOADED);
					boolean autoPlay = intent.getBooleanExtra(
							"com.mivorio.dev315366.app303239.extra.AUTOPLAY", false);
					service.broadcastDownloaded(from, path, autoPlay);
				}
			}
		}
		else if ("com.mivorio.dev315366.app303239.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String from = intent
					.getStringExtra("com.mivorio.dev315366.app303239.extra.FROM_URI");
			if (from != null && from.length() > 0) {
				if(service.cache.containsItem(from)) {
					// Cancellation sends no AudioCache broadcast; only the item's status records
					// it.
					service.cache.setStatus(from, CacheState.CANCELLED);
				}
			}
		}
		else if ("com.mivorio.dev315366.app303239.FileDownloader.broadcast.ERROR".equals(action)) {
			String from = intent
					.getStringExtra("com.mivorio.dev315366.app303239.extra.FROM_URI");
			if (from != null && from.length() > 0) {
				if(service.cache.containsItem(from)) {
					service.cache.setStatus(from, CacheState.ERROR);
					String errorMessage = intent
							.getStringExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE");
					// A non-empty message goes out with the uri as FILE through
					// broadcastErrorMessage. Without one, ERROR is sent with an empty FILE.
					if (errorMessage != null && errorMessage.length() > 0) {
						service.broadcastErrorMessage(from, errorMessage);
					} else {
						service.broadcastError();
					}
				}
			}
		}
	}
}
