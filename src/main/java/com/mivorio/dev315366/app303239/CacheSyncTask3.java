package com.mivorio.dev315366.app303239;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that keeps cache entries in step with storage and playback. It
 * returns true when the list needs redrawing.
 */
final class CacheSyncTask3 extends AsyncTask {
    Radio43814 radio;

    @Override
    protected final Object doInBackground(final Object[] params) {
    	// Mark cached items that are no longer accessible as not playable and update
    	// the cache state of the items in the current playlist
    	boolean refresh = false;
    	if (radio.playlist != null && radio.audioCacheService != null) {
    		// Storage is read once per pass, so changes during the pass are not seen.
    		final boolean storage = FileUtils.isExternalStorageAvailable();
    		final boolean mounted = FileUtils.isExternalStorageMounted();
    		if (radio.audioService != null) {
    			final boolean thisPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
    			// currentAudioItem is only used together with thisPlaylist, so its value does not
    			// matter when the service plays another playlist.
    			AudioItem currentItem = (thisPlaylist) ? radio.audioService.getCurrentItem() : AudioItem.empty();
    			// isCancelled is checked before each item, so cancelling stops the pass between
    			// items.
    			for (int i = 0, size = radio.playlist.size(); i < size && !isCancelled(); i++) {
    				final AudioItem item = radio.playlist.getItem(i);
    				if (item == null) {
    					continue;
    				}
    				final String uri = item.getUri();
    				final boolean currentAudioItem = AudioItem.isSameItem(item, currentItem);
    				// Check for downloads that are no longer accessible
    				if (radio.audioCacheService.containsItem(uri)) {
	    				final CacheItem cacheItem = radio.audioCacheService.getItem(uri);
	    				if (cacheItem.isCached()) {
	    					// Can be played back, so check for storage
	    					if (!storage || !radio.isCached(uri)) {
	    						// No storage access, cannot play back
		    					radio.audioCacheService.setPlayable(uri, false);
		    					refresh = true;
	    					}
	    				}
		    			final CacheState state = cacheItem.getState();
		    			// Queued entries are requested only with mounted storage, and only for
		    			// downloadable, non-local sources.
		    			if (mounted && state == CacheState.QUEUED) {
		    				// Request the download of queued items
		    				if (item.isDownloadable() && !item.getTrackType().isLocal()) {
		    					radio.audioCacheService.downloadAudio(item.getUri(), false, false);
		    				}
		    			} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
		    				// Stop only if not the current audio item or not in current playlist
		    				if (!thisPlaylist || !currentAudioItem) {
		    					radio.audioCacheService.setStatus(uri, CacheState.STOPPED);
		    					refresh = true;
		    				}
		    			}
	    			}
    				// Set playing/streaming or paused state of the current item
    				if (thisPlaylist && currentAudioItem) {
    					if (radio.audioService.isPlaying()) {
    						if (radio.audioService.isStreaming()) {
    							radio.audioCacheService.setStatus(uri, CacheState.STREAMING);
    							refresh = true;
    						} else {
    							radio.audioCacheService.setStatus(uri, CacheState.PLAYING);
    							refresh = true;
    						}
    					} else if (radio.audioService.isPaused()) {
    						radio.audioCacheService.setStatus(uri, CacheState.PAUSED);
    						refresh = true;
    					}
    				}
    			}
    		} else {
    			// Without the audio service, only the playability check runs and cache states are
    			// left as they are.
    			for (int i = 0, size = radio.playlist.size(); i < size && !isCancelled(); i++) {
    				final AudioItem item = radio.playlist.getItem(i);
    				if (item == null) {
    					continue;
    				}
    				final String uri = item.getUri();
    				// Check for downloads that are no longer accessible
    				if (radio.audioCacheService.containsItem(uri)) {
	    				final CacheItem cacheItem = radio.audioCacheService.getItem(uri);
	    				if (cacheItem.isCached()) {
	    					// Can be played back, so check for storage
	    					if (!storage || !radio.isCached(uri)) {
	    						// No storage access, cannot play back
		    					radio.audioCacheService.setPlayable(uri, false);
		    					refresh = true;
	    					}
	    				}
    				}
    			}
    		}
    	}
    	return new Boolean(refresh);
    }
    
    @Override
    protected final void onCancelled() {
    }
    
    @Override
    protected final void onPostExecute(final Object result) {
		final Boolean success = (Boolean) result;
		// The list is redrawn only when an entry changed and the task was not cancelled.
		if (!isCancelled() && success) {
			// Refresh playlist
			final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
    		if (adapter != null) {
    			adapter.notifyDataSetChanged();
    		}
		}
    }
}
