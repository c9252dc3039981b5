/*
 * Handles the cache saver's result broadcasts for the owning service. A message counts only if its
 * FILENAME equals savingFile. For SAVED, CANCELLED and ERROR alike, the service rebroadcasts the
 * outcome, clears saving and savingFile, and then starts any pendingLoad. This completes
 * requestLoad's switch of files: the old cache is saved first, and the queued file loads once that
 * save has ended, whether or not it succeeded.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app303239.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String fileName = intent
					.getStringExtra("com.mivorio.dev315366.app303239.extra.FILENAME");
			if (fileName != null && fileName.equals(service.savingFile)) {
				service.broadcastSaved(fileName);
				service.saving = false;
				service.savingFile = "";
  				// startLoading clears pendingLoad itself only when it actually starts. The reset
  				// after it also covers the case where startLoading skips the call because that
  				// file is already in loadingFile.
  				if(service.pendingLoad != null && service.pendingLoad.length() > 0) {
  					service.startLoading(service.pendingLoad);
  					service.pendingLoad = "";
  				}
			}
		}
		else if ("com.mivorio.dev315366.app303239.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String fileName = intent
					.getStringExtra("com.mivorio.dev315366.app303239.extra.FILENAME");
			if (fileName != null && fileName.equals(service.savingFile)) {
				service.broadcastCancelled(fileName);
				service.saving = false;
				service.savingFile = "";
				if(service.pendingLoad != null && service.pendingLoad.length() > 0) {
  					service.startLoading(service.pendingLoad);
					service.pendingLoad = "";
				}
			}
		}
		else if ("com.mivorio.dev315366.app303239.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			String fileName = intent
					.getStringExtra("com.mivorio.dev315366.app303239.extra.FILENAME");
			if (fileName != null && fileName.equals(service.savingFile)) {
				service.broadcastError();
				service.saving = false;
				service.savingFile = "";
				if(service.pendingLoad != null && service.pendingLoad.length() > 0) {
					service.startLoading(service.pendingLoad);
					service.pendingLoad = "";
				}
			}
		}
	}

}
