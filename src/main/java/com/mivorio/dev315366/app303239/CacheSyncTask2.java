/*
 * Reconciles the activity's playlist with the audio cache service on a worker thread and reports
 * whether any cache entry changed. doInBackground checks every playlist item whose URL the cache
 * knows: it marks entries uncached when their file can't be confirmed, resubmits queued downloads
 * and sets playback states from the audio service. onPostExecute refreshes the list adapter when
 * the returned Boolean is true. The radio field has no constructor argument, so it must be
 * assigned before execute.
 */
package com.mivorio.dev315366.app303239;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2
        extends AsyncTask {
    com.mivorio.dev315366.app303239.Radio43795 radio;

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changed;
        // With no playlist or no cache service there is nothing to reconcile and the result is
        // false; the inner branch reads the cache service but changes nothing.
        if ((radio.playlist == null) || (radio.audioCacheService == null)) {
            changed = false;
            if (radio.playlist != null) {
                com.mivorio.dev315366.app303239.AudioCacheService cacheService = radio.audioCacheService;
                changed = false;
            }
        } else {
            // Storage is checked once per pass. Availability gates the file check for cached
            // entries, and mounting gates resubmitting queued downloads.
            boolean storageAvailable = com.mivorio.dev315366.app303239.FileUtils
                    .isExternalStorageAvailable();
            boolean storageMounted = com.mivorio.dev315366.app303239.FileUtils
                    .isExternalStorageMounted();
            if (radio.audioService != null) {
                // States are only applied when the service holds this same playlist. Otherwise the
                // current item is AudioItem.empty(), and the state block below is skipped anyway
                // because playingThisPlaylist is false.
                boolean playingThisPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                com.mivorio.dev315366.app303239.AudioItem currentItem;
                int count;
                int index;
                if (playingThisPlaylist) {
                    currentItem = radio.audioService.getCurrentItem();
                } else {
                    currentItem = com.mivorio.dev315366.app303239.AudioItem.empty();
                }
                count = radio.playlist.size();
                changed = false;
                // Cancellation stops the loop early with the changed flag gathered so far.
                for (index = 0; (index < count) && (!isCancelled()); index++) {
                    com.mivorio.dev315366.app303239.AudioItem listItem =
                            radio.playlist
                                    .getItem(index);
                    if (listItem != null) {
                        String url = listItem.getUrl();
                        boolean isCurrent = listItem.isSameItem(currentItem);
                        // Only URLs the cache already contains are reconciled. Other items go
                        // straight to the playback-state step below.
                        if (radio.audioCacheService.contains(url)) {
                            com.mivorio.dev315366.app303239.CacheItem cacheItem =
                                    radio.audioCacheService
                                            .getItem(url);
                            // A cached entry stays cached only if storage is available and
                            // access$3100 returns true for its URL. Otherwise it is marked
                            // uncached and the pass counts as changed.
                            if (cacheItem.isCached()) {
                                boolean fileFound;
                                if ((storageAvailable) && (com.mivorio.dev315366.app303239.Radio43795
                                        .access$3100(radio, url))) {
                                    fileFound = true;
                                } else {
                                    fileFound = false;
                                }
                                if (!fileFound) {
                                    radio.audioCacheService.setCached(url, false);
                                    changed = true;
                                }
                            }
                            com.mivorio.dev315366.app303239.CacheState state = cacheItem
                                    .getState();
                            // Queued entries are resubmitted only while storage is mounted, and
                            // only for cacheable items with a non-local source; resubmitting does
                            // not set changed.
                            if ((storageMounted) && (state == CacheState.QUEUED)) {
                                if ((listItem.isCacheable() == true) &&
                                        (!listItem.getSource().isLocal())) {
                                    radio.audioCacheService
                                            .queueDownload(
                                                    listItem.getUrl(), false, false);
                                }
                            } else if (((state == CacheState.PLAYING)
                                        || (state == CacheState.STREAMING))
                                        && ((!playingThisPlaylist) || (!isCurrent))) {
                                // A PLAYING or STREAMING entry that is not the current track of
                                // the service's playlist is reset to STOPPED.
                                radio.audioCacheService
                                        .setState(url,
                                                CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // For the current track the state follows the service: STREAMING or
                        // PLAYING while playing, and PAUSED when paused. Each of these calls sets
                        // changed even if the state was already the same, so the adapter is
                        // refreshed on every pass during playback or pause.
                        if ((playingThisPlaylist) && (isCurrent)) {
                            if (radio.audioService.isPlaying()) {
                                if ((radio.audioService
                                        .isStreaming()) == true) {
                                    radio.audioCacheService
                                            .setState(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService
                                            .setState(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService
                                        .setState(url,
                                                CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

            } else {
                // Without a connected audio service only the file check runs. Queued downloads and
                // playback states are left alone.
                int count = radio.playlist.size();
                changed = false;
                for (int index = 0; (index < count) && (!isCancelled()); index++) {
                    com.mivorio.dev315366.app303239.AudioItem listItem =
                            radio.playlist
                                    .getItem(index);
                    if (listItem != null) {
                        String url = listItem.getUrl();
                        if (radio.audioCacheService.contains(url)) {
                            boolean cached;
                            if ((radio.audioCacheService
                                    .getItem(url).isCached()) == true) {
                                cached = true;
                            } else {
                                cached = false;
                            }
                            if (cached) {
                                boolean fileFound;
                                if ((storageAvailable) && (com.mivorio.dev315366.app303239.Radio43795
                                        .access$3100(radio, url))) {
                                    fileFound = true;
                                } else {
                                    fileFound = false;
                                }
                                if (!fileFound) {
                                    radio.audioCacheService.setCached(url, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }

            }
        }
        // The raw AsyncTask passes results as Object, so the flag is boxed here and unboxed in
        // onPostExecute.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean hasChanges = (Boolean) result;
        if ((!isCancelled()) && (hasChanges == true)) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
