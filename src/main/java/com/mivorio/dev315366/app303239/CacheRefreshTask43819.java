package com.mivorio.dev315366.app303239;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask43819 extends AsyncTask {
    /**
     * The caller must assign this before execute, since the task has no constructor; the playlist
     * and both services are all read through it.
     */
    Radio43819 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean stateChanged;

        if (radio.playlist == null || radio.audioCacheService == null) {
            stateChanged = false;
        } else {
            // The first flag, from isExternalStorageAvailable, gates whether cached entries stay
            // playable; the second, from isExternalStorageMounted, gates whether queued items are
            // downloaded.
            boolean isExternalMounted = FileUtils.isExternalStorageAvailable();
            boolean isExternalWritable = FileUtils.isExternalStorageMounted();

            int count;
            String mediaUrl;

            if (radio.audioService != null) {
                boolean isCurrentPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem current;
                if (isCurrentPlaylist) {
                    current = radio.audioService.getCurrentItem();
                } else {
                    // When the activity's playlist is not the service's, comparisons use
                    // AudioItem.empty(), and the current-item block below is skipped through
                    // isCurrentPlaylist anyway.
                    current = AudioItem.empty();
                }

                stateChanged = false;
                count = radio.playlist.size();

                int i = 0;
                // The cancel check runs before each item, so a cancel stops the walk between items
                // and leaves the changes already made.
                while (i < count && !isCancelled()) {
                    AudioItem mediaItem = radio.playlist.getItem(i);
                    if (mediaItem != null) {
                        mediaUrl = mediaItem.getUri();

                        boolean isCurrentItem = AudioItem.isSameItem(mediaItem, current);

                        if (radio.audioCacheService.containsItem(mediaUrl)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(mediaUrl);

                            if (cacheItem.isCached()) {
                                // Playability survives only when storage is available and isCached
                                // confirms the file; with storage unavailable, every cached entry
                                // in the playlist becomes unplayable.
                                boolean keep = isExternalMounted && radio.isCached(mediaUrl);
                                if (!keep) {
                                    radio.audioCacheService.setPlayable(mediaUrl, false);
                                    stateChanged = true;
                                }
                            }

                            CacheState cacheState = cacheItem.getState();

                            // Queued items are downloaded only when storage is writable. Otherwise a
                            // PLAYING or STREAMING item that isn't the service's current item is
                            // marked STOPPED. A download does not set stateChanged, so on its own it
                            // triggers no redraw.
                            if (!isExternalWritable || cacheState != CacheState.QUEUED) {
                                // For example, an item recorded as PLAYING that is not the
                                // service's current item becomes STOPPED, while the same state on
                                // the current item is handled below.
                                if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                    radio.audioCacheService.setStatus(mediaUrl, CacheState.STOPPED);
                                    stateChanged = true;
                                }
                            } else if (mediaItem.isDownloadable() && !mediaItem.getTrackType().isLocal()) {
                                // Download queued items that are neither local nor a live stream.
                                radio.audioCacheService.downloadAudio(mediaItem.getUri(), false, false);
                            }
                        }

                        // Runs even when the cache service does not contain the item. The current
                        // item is written each pass while playing or paused, so a current item
                        // already recorded as PLAYING is set to PLAYING again and stateChanged
                        // ends true on every such run.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(mediaUrl, CacheState.STREAMING);
                                    stateChanged = true;
                                } else {
                                    radio.audioCacheService.setStatus(mediaUrl, CacheState.PLAYING);
                                    stateChanged = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(mediaUrl, CacheState.PAUSED);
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
                        mediaUrl = mediaItem.getUri();

                        if (radio.audioCacheService.containsItem(mediaUrl)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(mediaUrl);

                            if (cacheItem.isCached()) {
                                boolean keep = isExternalMounted && radio.isCached(mediaUrl);
                                if (!keep) {
                                    radio.audioCacheService.setPlayable(mediaUrl, false);
                                    stateChanged = true;
                                }
                            }
                        }
                    }
                    i++;
                }
            }
        }

        // Boxed to travel through AsyncTask's Object-typed result into onPostExecute.
        return new Boolean(stateChanged);
    }

    @Override
    protected final void onCancelled() {
        // Ignore
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean stateChanged = (Boolean) result;
        // After a cancel AsyncTask calls onCancelled rather than this method, so the isCancelled
        // test repeats that guard; a null adapter is skipped.
        if (!isCancelled() && stateChanged) {
            BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
