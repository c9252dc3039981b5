/*
 * Background pass that reconciles the cache service's records with the activity's playlist and
 * playback, and reports whether anything changed. Records marked cached whose file is gone, or
 * whose storage is unavailable, become unplayable. Leftover PLAYING or STREAMING states on items
 * not now playing become STOPPED. QUEUED downloadable non-local items are queued for download
 * again while storage is mounted. The item now playing takes STREAMING, PLAYING or PAUSED from the
 * service. onPostExecute refreshes the list only when the pass changed something.
 */
package com.mivorio.dev315366.app303239;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5 extends AsyncTask
{
	/**
	 * Must be assigned before the task runs; doInBackground reads it with no null check.
	 */
	Radio43824 activity;

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean needsUpdate = false;

		// With no playlist or no cache service, nothing is checked and false is returned.
		if (activity.playlist != null && activity.audioCacheService != null) {
			boolean storageAvailable = FileUtils.isExternalStorageAvailable();
			boolean storageMounted = FileUtils.isExternalStorageMounted();
			int count;

			if (activity.audioService != null) {
				// clean up any possible left over cache states
				boolean playingThisList = activity.playlist.matches(activity.audioService.getPlaylist());
				AudioItem currentItem;
				if (playingThisList) {
					currentItem = activity.audioService.getCurrentItem();
				} else {
					// With another playlist playing, currentItem is AudioItem.empty(), and the
					// live-status step below also needs playingThisList.
					currentItem = AudioItem.empty();
				}

				count = activity.playlist.size();

				// Cancellation ends the loop early; changes already made stay in the cache
				// service.
				for (int i = 0; i < count && !this.isCancelled(); i++) {
					AudioItem item = activity.playlist.getItem(i);
					if (item == null) {
						continue;
					}

					String fileName = item.getUri();
					boolean isCurrent = AudioItem.isSameItem(item, currentItem);
					if (activity.audioCacheService.containsItem(fileName)) {
						CacheItem cacheItem = activity.audioCacheService.getItem(fileName);

						if (cacheItem.isCached()) {
							// Unavailable storage counts as a missing file, so every cached record
							// is marked unplayable.
							boolean cacheFileExists = (storageAvailable && activity.isCached(fileName));
							if (!cacheFileExists) {
								activity.audioCacheService.setPlayable(fileName, false);
								needsUpdate = true;
							}
						}

						CacheState cacheState = cacheItem.getState();
						// Only QUEUED items on mounted storage are requeued; any other state may
						// have a leftover playing state cleared. Example: an item left STREAMING
						// while another track plays becomes STOPPED.
						if (!storageMounted || cacheState != CacheState.QUEUED) {
							if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playingThisList || !isCurrent)) {
								activity.audioCacheService.setStatus(fileName, CacheState.STOPPED);
								needsUpdate = true;
							}
						} else if (item.isDownloadable() && !item.getTrackType().isLocal()) {
							activity.audioCacheService.downloadAudio(item.getUri(), false, false);
						}
					}

					// This runs after the reset above, so the current item ends up with the
					// service's live state. If the service is neither playing nor paused, the
					// state is left as it is.
					if (playingThisList && isCurrent) {
						if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setStatus(fileName, CacheState.STREAMING);
                                needsUpdate = true;
                            } else {
                                activity.audioCacheService.setStatus(fileName, CacheState.PLAYING);
                                needsUpdate = true;
                            }
						} else if (activity.audioService.isPaused()) {
							activity.audioCacheService.setStatus(fileName, CacheState.PAUSED);
							needsUpdate = true;
						}
					}
				}
			} else {
				// Without an audio service only the missing-file check runs.
				count = activity.playlist.size();

				for (int i = 0; i < count && !this.isCancelled(); i++) {
					AudioItem item = activity.playlist.getItem(i);
					if (item == null) {
						continue;
					}

					String fileName = item.getUri();

					if (activity.audioCacheService.containsItem(fileName)) {
						CacheItem cacheItem = activity.audioCacheService.getItem(fileName);

						if (cacheItem.isCached()) {
							boolean cacheFileExists = (storageAvailable && activity.isCached(fileName));
							if (!cacheFileExists) {
								activity.audioCacheService.setPlayable(fileName, false);
								needsUpdate = true;
							}
						}
					}
				}
			}



			return new Boolean(needsUpdate);
		}

		if (activity.playlist != null) {
			AudioCacheService audioCacheService = activity.audioCacheService;
		}

		return new Boolean(needsUpdate);
	}

	@Override
	protected final void onPostExecute(Object object) {
		Boolean needsUpdate = (Boolean)object;

		// The list is notified only after a pass that changed something, so unchanged passes cause
		// no redraw.
		if (!this.isCancelled() && needsUpdate) {
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final void onCancelled() {
	}
}
