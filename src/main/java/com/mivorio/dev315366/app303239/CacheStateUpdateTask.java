/*
 * Brings the cache service's per-item state in line with the playlist on a background thread.
 * Playlist items the cache knows of lose their playable flag when their cached file is gone or
 * storage is unavailable. Queued items start downloading. Any item shown as PLAYING or STREAMING
 * that is not the audio service's current item is set to STOPPED. The current item is then set to
 * STREAMING, PLAYING or PAUSED. The boolean result tells onPostExecute whether to refresh the list
 * adapter. The radio field must be set before execute, because doInBackground reads it with no
 * null check.
 */
package com.mivorio.dev315366.app303239;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask extends AsyncTask<Object, Integer, Object> {

	Radio43809 radio;

	@Override
	protected Object doInBackground(Object[] params) {
		boolean update = false;
		if (radio.playlist != null && radio.cacheService != null) {
			boolean externalAvailable = FileUtils.isExternalStorageAvailable();
			boolean externalMounted = FileUtils.isExternalStorageMounted();
			if (radio.audioService != null) {
				Playlist audioPlaylist = radio.audioService.getPlaylist();
				// When the service is playing a different playlist, the current item becomes the
				// empty item, so no entry counts as current and every PLAYING or STREAMING entry
				// is stopped.
				boolean sameAudioPlaylist = (radio.playlist.matches(audioPlaylist));
				AudioItem audioCurrentItem = sameAudioPlaylist ? radio.audioService
						.getCurrentItem() : AudioItem.empty();
				int max = radio.playlist.size();
				for (int i = 0; i < max; i++) {
					// The check runs once per item, so cancel stops the scan between items and
					// leaves the items already handled as they are.
					if (isCancelled())
						break;
					AudioItem audioItem = radio.playlist.getItem(i);
					if (audioItem != null) {
						String audioKey = audioItem.getUri();
						boolean audioItemCurrent = AudioItem.isSameItem(audioItem, audioCurrentItem);
						if (radio.cacheService.containsItem(audioKey)) {
							CacheItem cacheItem = radio.cacheService.getItem(audioKey);
							if (cacheItem.isCached()) {
								// A cached entry stays playable only while external storage is
								// available and the file is still found; otherwise its playable
								// flag is cleared.
								boolean audioKeepInCache = (externalAvailable && Radio43809
										.isCachedFile(radio, audioKey));
								if (!audioKeepInCache) {
									radio.cacheService.setPlayable(audioKey, false);
									update = true;
								}
							}
							CacheState audioState = cacheItem.getState();
							if (externalMounted && audioState == CacheState.QUEUED) {
								// Only QUEUED items that are downloadable and not local are
								// fetched, and only while external storage is mounted.
								if (audioItem.isDownloadable() && !audioItem.getTrackType().isLocal()) {
									radio.cacheService.downloadAudio(audioItem.getUri(), false,
											false);
								}
							} else if (audioState == CacheState.PLAYING
									|| audioState == CacheState.STREAMING) {
								if (!sameAudioPlaylist || !audioItemCurrent) {
									radio.cacheService.setStatus(audioKey, CacheState.STOPPED);
									update = true;
								}
							}
						}
						// This runs whether or not the cache holds the item, and after the stop
						// step above, so the current item always ends with the live service state.
						// An item that is neither playing nor paused keeps its state.
						if (sameAudioPlaylist && audioItemCurrent) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.cacheService.setStatus(audioKey, CacheState.STREAMING);
									update = true;
								} else {
									radio.cacheService.setStatus(audioKey, CacheState.PLAYING);
									update = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.cacheService.setStatus(audioKey, CacheState.PAUSED);
								update = true;
							}
						}
					}
				}
			} else {
				// Without the audio service only the cached items' playable flags are updated
				int max = radio.playlist.size();
				for (int i = 0; i < max; i++) {
					if (isCancelled())
						break;
					AudioItem audioItem = radio.playlist.getItem(i);
					if (audioItem != null) {
						String audioKey = audioItem.getUri();
						if (radio.cacheService.containsItem(audioKey)) {
							CacheItem cacheItem = radio.cacheService.getItem(audioKey);
							if (cacheItem.isCached()) {
								boolean audioKeepInCache = (externalAvailable && Radio43809
										.isCachedFile(radio, audioKey));
								if (!audioKeepInCache) {
									radio.cacheService.setPlayable(audioKey, false);
									update = true;
								}
							}
						}
					}
				}
			}
		}
		// True means at least one setPlayable or setStatus call was made during this pass.
		return new Boolean(update);
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(Object result) {
		boolean updateShowing = ((Boolean) result).booleanValue();
		// A cancelled task skips the refresh even when some changes were made before the cancel.
		if (!isCancelled() && updateShowing) {
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
