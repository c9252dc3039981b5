package com.mivorio.dev315366.app303239;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles the cache service's per-track flags with storage and playback state. radio must be
 * assigned before execute, since doInBackground reads it first.
 */
final class RefreshCacheStatusTask2 extends AsyncTask<Void, Void, Boolean> {
    Radio43828 radio;

    /**
     * Runs off the UI thread. Returns true when any flag or state was changed and the list needs
     * redrawing. Returns false when the playlist or cache service is missing.
     */
    @Override
    protected final Boolean doInBackground(Void... inParams) {
        boolean didChange = false;

        if (radio.playlist == null || radio.audioCacheService == null) {
            return new Boolean(didChange);
        }

        // Read once per run, so a storage change during the loop only takes effect on the next
        // run.
        boolean hasExternal = FileUtils.isExternalStorageAvailable();
        boolean canWrite = FileUtils.isExternalStorageMounted();

        if (radio.audioService != null) {
            // the current track only counts if the service plays this playlist
            boolean playlistActive = radio.playlist.matches(radio.audioService.getPlaylist());
            // playlistActive guards every use of itemIsCurrent, so this placeholder can never make
            // an item count as current.
            AudioItem currentTrack = playlistActive ? radio.audioService.getCurrentItem() : AudioItem.empty();

            int trackCount = radio.playlist.size();
            for (int i = 0; i < trackCount; i ++) {
                // Cancelling stops the scan, but changes already made stay in the cache service.
                if (isCancelled()) break;

                AudioItem item = radio.playlist.getItem(i);
                if (item != null) {
                    String itemSource = item.getUri();
                    boolean itemIsCurrent = AudioItem.isSameItem(item, currentTrack);

                    // if caching service thinks the track is cached,
                    // make sure the cache status is correct
                    // and reset if not
                    if (radio.audioCacheService.containsItem(itemSource)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(itemSource);
                        // Without external storage, a kept item is unmarked too. An unmounted card
                        // clears every cached flag.
                        if (cacheItem.isCached() && !(hasExternal && Radio43828.isCached(radio, itemSource))) {
                            // item is marked as cached but is not kept
                            radio.audioCacheService.setPlayable(itemSource, false);
                            didChange = true;
                        }

                        CacheState cacheState = cacheItem.getState();

                        // Queued items are only checked while storage is writable. A
                        // remote one that is not local is downloaded without setting didChange.
                        if (canWrite && cacheState == CacheState.QUEUED) {
                            if (item.isDownloadable()) {
                                boolean isLocal = item.getTrackType().isLocal();
                                if (!isLocal) {
                                    // download a queued item that is not local
                                    radio.audioCacheService.downloadAudio(
                                        item.getUri(),
                                        false,
                                        false
                                    );
                                }
                            }
                        }
                        else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                            if (!playlistActive || !itemIsCurrent) {
                                // item is not the current track of an active playlist,
                                // so clear the cacheState
                                radio.audioCacheService.setStatus(itemSource, CacheState.STOPPED);
                                didChange = true;
                            }
                        }
                    }

                    // Re-applied on every run. While the current track plays or is paused, the
                    // result is always true and the list refreshes each time.
                    if (playlistActive && itemIsCurrent) {
                        // set the cachestate for the current playing track
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                // streaming
                                radio.audioCacheService.setStatus(itemSource, CacheState.STREAMING);
                                didChange = true;
                            }
                            else {
                                // playing
                                radio.audioCacheService.setStatus(itemSource, CacheState.PLAYING);
                                didChange = true;
                            }
                        }
                        else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.setStatus(itemSource, CacheState.PAUSED);
                            didChange = true;
                        }
                    }
                }
            }
        }
        else {
            // no audio service: only the cached flags are checked
            int trackCount = radio.playlist.size();
            for (int i = 0; i < trackCount; i ++) {
                if (isCancelled()) break;

                AudioItem item = radio.playlist.getItem(i);
                if (item != null) {
                    String itemSource = item.getUri();

                    if (radio.audioCacheService.containsItem(itemSource)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(itemSource);
                        if (cacheItem.isCached() && !(hasExternal && Radio43828.isCached(radio, itemSource))) {
                            // item is marked as cached but is not kept
                            radio.audioCacheService.setPlayable(itemSource, false);
                            didChange = true;
                        }
                    }
                }
            }
        }

        return new Boolean(didChange);
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        if (isCancelled()) return;

        if (result) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
