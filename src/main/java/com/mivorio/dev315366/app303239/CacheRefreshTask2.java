/*
 * Reconciles the cache service's per-item flags with the playlist, the storage state and playback
 * on a background thread, then redraws the list if anything changed. doInBackground walks each
 * playlist item. It clears the playable flag of cached entries whose storage or file is gone. When
 * the audio service is bound, it also marks the active item as streaming, playing or paused and
 * stops entries that are playing but no longer active. onPostExecute takes the Boolean result and,
 * unless the task was cancelled, notifies the list adapter.
 */
package com.mivorio.dev315366.app303239;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask {

	Radio43817 radio;

	@Override
	protected final Object doInBackground(Object[] params) {
		// Set by any flag or status change; onPostExecute uses it to decide whether the list is
		// redrawn.
		boolean update = false;

		if (radio.playlist != null && radio.audioCacheService != null) {
			boolean memoryAvailable = FileUtils.isExternalStorageAvailable();
			boolean memoryStatus = FileUtils.isExternalStorageMounted();

			if (radio.audioService != null) {
				boolean inPlaylist = radio.playlist.matches(
						radio.audioService.getPlaylist());
				// When the service plays another playlist, the empty item stands in, so no entry
				// here counts as active.
				AudioItem activeItem = inPlaylist ?
						radio.audioService.getCurrentItem() : AudioItem.empty();

				int size = radio.playlist.size();
				// The isCancelled check stops the walk between items; changes already made to
				// earlier items remain.
				for (int i = 0; i < size && !isCancelled(); i++) {
					AudioItem item = radio.playlist.getItem(i);
					if (item == null) {
						continue;
					}

					String path = item.getUri();
					boolean isActiveItem = AudioItem.isSameItem(item, activeItem);

					if (radio.audioCacheService.containsItem(path)) {
						CacheItem cacheItem = radio.audioCacheService.getItem(path);

						// A cached entry loses its playable flag when external storage is
						// unavailable or radio no longer finds its file.
						if (cacheItem.isCached() && (!memoryAvailable ||
								!radio.isCached(path))) {
							radio.audioCacheService.setPlayable(path, false);
							update = true;
						}

						CacheState state = cacheItem.getState();
						// With storage mounted and the entry QUEUED, its download is requested
						// again for downloadable non-local items; otherwise a PLAYING or STREAMING
						// entry that is not this playlist's active item is set to STOPPED.
						if (!memoryStatus || state != CacheState.QUEUED) {
							if ((state == CacheState.PLAYING ||
									state == CacheState.STREAMING) &&
									(!inPlaylist || !isActiveItem)) {
								radio.audioCacheService.setStatus(path, CacheState.STOPPED);
								update = true;
							}
						} else if (item.isDownloadable() && !item.getTrackType().isLocal()) {
							radio.audioCacheService.downloadAudio(item.getUri(), false, false);
						}
					}

					// The active item takes STREAMING, PLAYING or PAUSED from the service; if the
					// service is neither playing nor paused, its status is left unchanged.
					if (inPlaylist && isActiveItem) {
						if (radio.audioService.isPlaying()) {
							if (radio.audioService.isStreaming()) {
								radio.audioCacheService.setStatus(path, CacheState.STREAMING);
								update = true;
							} else {
								radio.audioCacheService.setStatus(path, CacheState.PLAYING);
								update = true;
							}
						} else if (radio.audioService.isPaused()) {
							radio.audioCacheService.setStatus(path, CacheState.PAUSED);
							update = true;
						}
					}
				}
			} else {
				// Without a bound audio service only the playable check runs and no status is
				// touched.
				int size = radio.playlist.size();
				for (int i = 0; i < size && !isCancelled(); i++) {
					AudioItem item = radio.playlist.getItem(i);
					if (item == null) {
						continue;
					}

					String path = item.getUri();
					if (radio.audioCacheService.containsItem(path)) {
						CacheItem cacheItem = radio.audioCacheService.getItem(path);

						if (cacheItem.isCached() && (!memoryAvailable ||
								!radio.isCached(path))) {
							radio.audioCacheService.setPlayable(path, false);
							update = true;
						}
					}
				}
			}
		}
		return new Boolean(update);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean update = (Boolean) result;
		// A cancelled task skips the redraw even if flags were changed in the background.
		if (isCancelled()) {
			return;
		}

		if (update) {
			// The cache state changed, so refresh the list.
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
