/*
 * Background pass that checks each playlist entry in the Radio43825 cache service against storage
 * and playback, then updates the list if needed. Cached records whose file is gone, or whose
 * storage is unavailable, become unplayable. PLAYING or STREAMING states left on tracks not now
 * playing become STOPPED. QUEUED downloadable non-local tracks are sent for download again while
 * storage is mounted. The track now playing gets STREAMING, PLAYING or PAUSED to match the
 * service.
 */
package com.mivorio.dev315366.app303239;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheTask extends AsyncTask
{
	/**
	 * Must be set before the task runs; doInBackground dereferences it directly.
	 */
	Radio43825 radio;

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean needsUpdate = false;

		// Returns false right away if either the playlist or the cache service is absent.
		if (radio.playlist != null && radio.audioCacheService != null) {
			boolean storageAvailable = FileUtils.isExternalStorageAvailable();
			boolean storageMounted = FileUtils.isExternalStorageMounted();
			int count;

			if (radio.audioService != null) {
				// clean up any possible left over cache states
				boolean playingThisList = radio.playlist.matches(radio.audioService.getPlaylist());
				AudioItem currentItem;
				if (playingThisList) {
					currentItem = radio.audioService.getCurrentItem();
				} else {
					// When another playlist is playing, currentItem is AudioItem.empty(), and the
					// live-status step also requires playingThisList.
					currentItem = AudioItem.empty();
				}

				count = radio.playlist.size();

				// Stops between items once cancelled; updates already applied are not rolled back.
				for (int i = 0; i < count && !this.isCancelled(); i++) {
					AudioItem item = radio.playlist.getItem(i);
					if (item == null) {
						continue;
					}

					String fileName = item.getUri();
					boolean isCurrent = AudioItem.isSameItem(item, currentItem);
					if (radio.audioCacheService.containsItem(fileName)) {
						CacheItem cacheItem = radio.audioCacheService.getItem(fileName);

						if (cacheItem.isCached()) {
							// If storage is unavailable, the file is treated as missing, and each
							// cached record turns unplayable.
							boolean cacheFileExists = (storageAvailable && radio.isCachedFile(fileName));
							if (!cacheFileExists) {
								radio.audioCacheService.setPlayable(fileName, false);
								needsUpdate = true;
							}
						}

						CacheState cacheState = cacheItem.getState();
						// The requeue needs both a QUEUED state and mounted storage. Example: a
						// track still marked PLAYING after playback moved to another track is set
						// to STOPPED here.
						if (!storageMounted || cacheState != CacheState.QUEUED) {
							if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playingThisList || !isCurrent)) {
								radio.audioCacheService.setStatus(fileName, CacheState.STOPPED);
								needsUpdate = true;
							}
						} else if (item.isDownloadable() && !item.getTrackType().isLocal()) {
							radio.audioCacheService.downloadAudio(item.getUri(), false, false);
						}
					}

					// Runs after the stale-state reset, so the current track keeps the service's
					// real state. A service that is neither playing nor paused changes nothing
					// here.
					if (playingThisList && isCurrent) {
						if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setStatus(fileName, CacheState.STREAMING);
                                needsUpdate = true;
                            } else {
                                radio.audioCacheService.setStatus(fileName, CacheState.PLAYING);
                                needsUpdate = true;
                            }
						} else if (radio.audioService.isPaused()) {
							radio.audioCacheService.setStatus(fileName, CacheState.PAUSED);
							needsUpdate = true;
						}
					}
				}
			} else {
				// With no audio service bound, only the missing-file check is done.
				count = radio.playlist.size();

				for (int i = 0; i < count && !this.isCancelled(); i++) {
					AudioItem item = radio.playlist.getItem(i);
					if (item == null) {
						continue;
					}

					String fileName = item.getUri();

					if (radio.audioCacheService.containsItem(fileName)) {
						CacheItem cacheItem = radio.audioCacheService.getItem(fileName);

						if (cacheItem.isCached()) {
							boolean cacheFileExists = (storageAvailable && radio.isCachedFile(fileName));
							if (!cacheFileExists) {
								radio.audioCacheService.setPlayable(fileName, false);
								needsUpdate = true;
							}
						}
					}
				}
			}



			return new Boolean(needsUpdate);
		}

		if (radio.playlist != null) {
			AudioCacheService audioCacheService = radio.audioCacheService;
		}

		return new Boolean(needsUpdate);
	}

	@Override
	protected final void onPostExecute(Object object) {
		Boolean needsUpdate = (Boolean)object;

		// Redraws the list only when the pass changed some record.
		if (!this.isCancelled() && needsUpdate) {
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final void onCancelled() {
	}
}
