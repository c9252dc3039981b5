package com.mivorio.dev315366.app303239;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that matches each playlist item's cache status to storage and to what the
 * service plays. Returns true when the list needs redrawing. The radio field must be set before
 * the task is executed.
 */
final class CacheRefreshTask4 extends AsyncTask<Object, Integer, Boolean> {
    Radio43823 radio;
    
    CacheRefreshTask4() {
    }
    
    @Override
    protected final Boolean doInBackground(final Object... params) {
        // Stays false when there is no playlist or no cache service, so nothing is redrawn.
        boolean refresh = false;

        if (this.radio.playlist != null && this.radio.cacheService != null) {
            final boolean sdAvailable = FileUtils.isExternalStorageAvailable();
            final boolean sdMounted = FileUtils.isExternalStorageMounted();

            if (this.radio.audioService != null) {

                // When the service plays another playlist, items are compared against an empty
                // item, so none of them counts as current.
                final boolean playingThisPlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());

                // Determine playback status of the current audio service
                final AudioItem currentItem = (playingThisPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty());

                final int count = this.radio.playlist.size();
                // Checking isCancelled on each pass lets a cancel end the scan early;
                // onPostExecute then discards the result.
                for (int i = 0; i < count && !isCancelled(); ++i) {
                    final AudioItem storedItem = this.radio.playlist.getItem(i);

                    if (storedItem != null) {
                        final String itemId = storedItem.getUri();
                        final boolean isCurrentTrack = AudioItem.isSameItem(storedItem, currentItem);

                        if (this.radio.cacheService.containsItem(itemId)) {
                            final CacheItem storedStatus = this.radio.cacheService.getItem(itemId);

                            // Item may be marked as cached, but without storage or an active track
                            // it can't really be playable
                            if (storedStatus.isCached() && !(sdAvailable && this.radio.isCached(itemId))) {
                                this.radio.cacheService.setPlayable(itemId, false);
                                refresh = true;
                            }

                            final CacheState storedState = storedStatus.getState();
                            // Queued downloads resume only while storage is mounted; otherwise
                            // queued items keep their state.
                            if (sdMounted && storedState == CacheState.QUEUED) {
                                // Make sure the item needs to be downloaded and it's not already marked as done
                                if (storedItem.isDownloadable() && !storedItem.getTrackType().isLocal()) {
                                    this.radio.cacheService.downloadAudio(storedItem.getUri(), false, false);
                                }
                            }
                            else if (storedState == CacheState.PLAYING || storedState == CacheState.STREAMING) {
                                // Item's state is playing/streaming but it's not the current audio service
                                // item, so reset the state to stopped
                                if (!playingThisPlaylist || !isCurrentTrack) {
                                    this.radio.cacheService.setStatus(itemId, CacheState.STOPPED);
                                    refresh = true;
                                }
                                else {
                                    // Ignore this condition, nothing to do
                                }
                            }
                        }

                        // If playing this track (the current track of the playlist) update its state
                        if (playingThisPlaylist && isCurrentTrack) {
                            // Determine the current icon state
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    // Current track is streaming
                                    this.radio.cacheService.setStatus(itemId, CacheState.STREAMING);
                                    refresh = true;
                                }
                                else {
                                    // Current track is playing
                                    this.radio.cacheService.setStatus(itemId, CacheState.PLAYING);
                                    refresh = true;
                                }
                            }
                            else if (this.radio.audioService.isPaused()) {
                                // Current track is paused
                                this.radio.cacheService.setStatus(itemId, CacheState.PAUSED);
                                refresh = true;
                            }
                        }
                    }
                }
            }
            else { // audioService == null
                // Without the audio service only playability is checked; playing and streaming
                // states are left alone.
                final int count = this.radio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); ++i) {
                    final AudioItem storedItem = this.radio.playlist.getItem(i);

                    if (storedItem != null) {
                        final String itemId = storedItem.getUri();

                        if (this.radio.cacheService.containsItem(itemId) && this.radio.cacheService.getItem(itemId).isCached() &&
                                !(sdAvailable && this.radio.isCached(itemId))) {
                            this.radio.cacheService.setPlayable(itemId, false);
                            refresh = true;
                        }
                    }
                }
            }
        }

        // Results = true or false depending on whether views need to be updated or not
        return Boolean.valueOf(refresh);
    }

    /**
     * Left empty; a cancelled task skips the adapter refresh in onPostExecute.
     */
    @Override
    protected final void onCancelled() {
    }

    // Runs in the UI thread
    @Override
    protected final void onPostExecute(Boolean result) {
        // The adapter is notified only if the task was not cancelled and at least one status
        // changed.
        if (!isCancelled() && result.booleanValue()) {
            final BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
