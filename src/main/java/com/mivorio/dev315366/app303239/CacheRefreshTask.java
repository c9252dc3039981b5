/*
 * Reconciles each playlist entry's cache record with storage and with the playback service, then
 * refreshes the list if anything changed. doInBackground reads the host's playlist,
 * audioCacheService and audioService fields. It marks cached entries unplayable when their file
 * can't be confirmed, starts queued downloads, resets stale playing or streaming states and sets
 * the current entry's PLAYING, STREAMING or PAUSED state. The Boolean it returns reaches
 * onPostExecute on the UI thread, which notifies the list adapter only when the result is true and
 * the task was not cancelled.
 */
package com.mivorio.dev315366.app303239;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {

    /**
     * The constructor leaves this null and doInBackground dereferences it at once, so it must be
     * assigned before execute.
     */
    Radio43791 radio;

    CacheRefreshTask() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // Without a playlist or a cache service there is nothing to reconcile, so the result is
        // false and the adapter is never touched.
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            boolean storageAvailable = FileUtils.isExternalStorageAvailable();
            boolean storageMounted = FileUtils.isExternalStorageMounted();
            if (this.radio.audioService != null) {
                // The service's current item only counts when the service holds this same
                // playlist; otherwise every entry is compared against AudioItem.empty().
                boolean samePlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();
                changed = false;
                // The loop stops early once cancel is called, and AsyncTask then runs onCancelled
                // instead of onPostExecute, so a partial pass never refreshes the list.
                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrent = AudioItem.isSameItem(item, currentItem);
                        if (this.radio.audioCacheService.containsItem(key)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
                            // A cached entry is made unplayable unless storage is available and
                            // the host still reports the key cached. For example, with storage
                            // unavailable every cached entry is flagged.
                            if (cacheItem.isCached() && !(storageAvailable && this.radio.isCached(key))) {
                                this.radio.audioCacheService.setPlayable(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Queued entries are downloaded only while storage is mounted, and
                            // only if downloadable and not a local track. With storage unmounted a
                            // queued entry reaches the else branch, which leaves it alone because
                            // it is neither playing nor streaming.
                            if (storageMounted && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getTrackType().isLocal()) {
                                    this.radio.audioCacheService.downloadAudio(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                // A PLAYING or STREAMING state left on an entry that is not the
                                // service's current one is reset to STOPPED.
                                this.radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs after the reset above and even when the cache has no record
                        // for the key. It sets the current entry from the service, so the entry
                        // ends as STREAMING, PLAYING or PAUSED. A service that is neither playing
                        // nor paused leaves it unchanged.
                        if (samePlaylist && isCurrent) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service bound, only the storage check runs: no downloads start
                // and no play states change.
                int count = this.radio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.radio.audioCacheService.containsItem(key) && this.radio.audioCacheService.getItem(key).isCached() && !(storageAvailable && this.radio.isCached(key))) {
                            this.radio.audioCacheService.setPlayable(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // result is the Boolean from doInBackground; checking isCancelled keeps a cancelled pass
        // from refreshing the list.
        if ((!this.isCancelled()) && (((Boolean) result).booleanValue())) {
            BaseAdapter adapter = ((BaseAdapter) this.radio.getListAdapter());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
