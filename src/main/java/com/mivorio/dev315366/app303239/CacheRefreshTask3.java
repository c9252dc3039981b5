package com.mivorio.dev315366.app303239;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that aligns the cache service's cached flags and cache states with storage and
 * playback. It returns whether anything changed, so the list redraws only then.
 */
final class CacheRefreshTask3 extends AsyncTask {
    Radio43818 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean stateChanged;

        // With no playlist or no cache service there is nothing to sync, and the result is false.
        if (radio.playlist == null || radio.audioCacheService == null) {
            stateChanged = false;
        } else {
            boolean isExternalMounted = FileUtils.isExternalStorageAvailable();
            boolean isExternalWritable = FileUtils.isExternalStorageMounted();

            int count;
            String mediaUrl;

            if (radio.audioService != null) {
                boolean isCurrentPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem current;
                if (isCurrentPlaylist) {
                    current = radio.audioService.getCurrentItem();
                } else {
                    // Items of another playlist are compared with an empty item, so none counts as
                    // current.
                    current = AudioItem.empty();
                }

                stateChanged = false;
                count = radio.playlist.size();

                int i = 0;
                // Cancellation is checked before each item, so a cancelled pass can stop partway
                // and leave later items untouched.
                while (i < count && !isCancelled()) {
                    AudioItem mediaItem = radio.playlist.getItem(i);
                    if (mediaItem != null) {
                        mediaUrl = mediaItem.getUrl();

                        boolean isCurrentItem = mediaItem.isSameItem(current);

                        if (radio.audioCacheService.hasCacheItem(mediaUrl)) {
                            CacheItem cacheItem = radio.audioCacheService.getCacheItem(mediaUrl);

                            if (cacheItem.isCached()) {
                                // A cached flag stays only when external storage is available and
                                // the item is in use; otherwise it is cleared.
                                boolean keep = isExternalMounted && Radio43818.isItemInUse(radio, mediaUrl);
                                if (!keep) {
                                    radio.audioCacheService.setCached(mediaUrl, false);
                                    stateChanged = true;
                                }
                            }

                            CacheState cacheState = cacheItem.getCacheState();

                            // Queued items are pruned only when storage is writable. Otherwise a
                            // PLAYING or STREAMING item that isn't the service's current item is
                            // marked STOPPED. Pruning does not set stateChanged, so on its own it
                            // triggers no redraw.
                            if (!isExternalWritable || cacheState != CacheState.QUEUED) {
                                if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                    radio.audioCacheService.setCacheState(mediaUrl, CacheState.STOPPED);
                                    stateChanged = true;
                                }
                            } else if (mediaItem.hasDownloadTask() && !mediaItem.getDownloadTask().isRunning()) {
                                // Remove queued items whose download task is not running.
                                radio.audioCacheService.removeItem(mediaItem.getUrl(), false, false);
                            }
                        }

                        // Runs after the stale-state step, so the current item ends with its live
                        // state. If the service is neither playing nor paused, the state is left
                        // as it is.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setCacheState(mediaUrl, CacheState.STREAMING);
                                    stateChanged = true;
                                } else {
                                    radio.audioCacheService.setCacheState(mediaUrl, CacheState.PLAYING);
                                    stateChanged = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setCacheState(mediaUrl, CacheState.PAUSED);
                                stateChanged = true;
                            }
                        }

                    }
                    i++;
                }
            } else {
                // Without the audio service there is no current item; only the cached flags are checked.
                stateChanged = false;
                count = radio.playlist.size();

                int i = 0;
                while (i < count && !isCancelled()) {
                    AudioItem mediaItem = radio.playlist.getItem(i);
                    if (mediaItem != null) {
                        mediaUrl = mediaItem.getUrl();

                        if (radio.audioCacheService.hasCacheItem(mediaUrl)) {
                            CacheItem cacheItem = radio.audioCacheService.getCacheItem(mediaUrl);

                            if (cacheItem.isCached()) {
                                boolean keep = isExternalMounted && Radio43818.isItemInUse(radio, mediaUrl);
                                if (!keep) {
                                    radio.audioCacheService.setCached(mediaUrl, false);
                                    stateChanged = true;
                                }
                            }
                        }
                    }
                    i++;
                }
            }
        }

        // Boxed because the raw AsyncTask returns Object; onPostExecute casts it back.
        return new Boolean(stateChanged);
    }

    @Override
    protected final void onCancelled() {
        // Ignore
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean stateChanged = (Boolean) result;
        // A cancelled task never touches the adapter; a missing adapter is skipped.
        if (!isCancelled() && stateChanged) {
            BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
