/*
 * Compares the playlist with the cache service off the UI thread and refreshes the list when
 * anything changed. doInBackground walks the playlist items the cache service knows and marks
 * cached files unplayable once storage or the file is gone. When a playback service is bound, it
 * also restarts queued downloads, stops stale playing or streaming states, and copies the live
 * playback state onto the current item. It returns a Boolean saying whether any status was
 * written, and onPostExecute acts on it. The radio field must be set before execute, because
 * doInBackground dereferences it without a check.
 */
package com.mivorio.dev315366.app303239;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PrimaryCacheRefreshTask extends AsyncTask {
    Radio43820 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // Both the playlist and the cache service are needed; if either is missing, nothing is
        // checked and the result is false.
        if(this.radio.playlist != null && this.radio.audioCacheService != null) {
            // Storage state is read once per run, so every item in the loop is judged against the
            // same snapshot.
            boolean storageAvailable = FileUtils.isExternalStorageAvailable();
            boolean storageMounted = FileUtils.isExternalStorageMounted();
            AudioItem item;
            String id;
            boolean stillAvailable;
            if(this.radio.audioService != null) {
                boolean samePlaylist;
                if(this.radio.playlist.matches(this.radio.audioService.getPlaylist())) {
                    samePlaylist = true;
                } else {
                    samePlaylist = false;
                }

                AudioItem currentItem;
                // Only when the service's playlist matches ours can its current item be tied to
                // one of our rows; otherwise AudioItem.empty() is compared against each item
                // instead.
                if(samePlaylist) {
                    currentItem = this.radio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }

                int count = this.radio.playlist.size();

                // The loop also stops as soon as the task is cancelled; statuses already written
                // stay as they are.
                for(int i = 0; i < count && !this.isCancelled(); ++i) {
                    item = this.radio.playlist.getItem(i);
                    if(item != null) {
                        id = item.getUri();
                        boolean isCurrent = AudioItem.isSameItem(item, currentItem);
                        if(this.radio.audioCacheService.containsItem(id)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(id);
                            if(cacheItem.isCached()) {
                                // A cached file stays playable only while external storage is
                                // available and isCached holds for its id.
                                if(storageAvailable && this.radio.isCached(id)) {
                                    stillAvailable = true;
                                } else {
                                    stillAvailable = false;
                                }

                                if(!stillAvailable) {
                                    this.radio.audioCacheService.setPlayable(id, false);
                                    changed = true;
                                }
                            }

                            CacheState state = cacheItem.getState();
                            // A queued item is passed to downloadAudio only while storage is
                            // mounted, and local or non-downloadable tracks stay queued. This
                            // branch does not set changed, so a started download alone does not
                            // redraw the list.
                            if(storageMounted && state == CacheState.QUEUED) {
                                if(item.isDownloadable() && !item.getTrackType().isLocal()) {
                                    this.radio.audioCacheService.downloadAudio(item.getUri(), false, false);
                                }
                            } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                // A row still marked PLAYING or STREAMING is reset when it is not
                                // the service's current item, or when the playlists differ.
                                // Example: row 2 is PLAYING and the service has moved to row 3, so
                                // row 2 becomes STOPPED here and row 3 is set below.
                                this.radio.audioCacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // Mirror the service's playback state onto the current item.
                        if(samePlaylist && isCurrent) {
                            // This runs even for ids the cache service does not contain. Streaming
                            // is tested inside isPlaying, so a streaming item gets STREAMING
                            // rather than PLAYING. A service that is neither playing nor paused
                            // leaves the row as it is.
                            if(this.radio.audioService.isPlaying()) {
                                if(this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.radio.audioCacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if(this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service bound, only the availability check runs: no download
                // starts and no playback state changes.
                int count = this.radio.playlist.size();

                for(int i = 0; i < count && !this.isCancelled(); ++i) {
                    item = this.radio.playlist.getItem(i);
                    if(item != null) {
                        id = item.getUri();
                        if(this.radio.audioCacheService.containsItem(id)) {
                            if(this.radio.audioCacheService.getItem(id).isCached()) {
                                if(storageAvailable && this.radio.isCached(id)) {
                                    stillAvailable = true;
                                } else {
                                    stillAvailable = false;
                                }

                                if(!stillAvailable) {
                                    this.radio.audioCacheService.setPlayable(id, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        } else if(this.radio.playlist != null) {
            AudioCacheService cacheService = this.radio.audioCacheService;
            changed = false;
        }

        return new Boolean(changed);
    }

    /**
     * Nothing is undone on cancel, and AsyncTask does not deliver onPostExecute for a cancelled
     * task.
     */
    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // The adapter is refreshed only when the task was not cancelled and at least one status
        // was written.
        if(!this.isCancelled() && changed.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter)this.radio.getListAdapter();
            if(listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }

    }
}
