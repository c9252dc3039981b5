/*
 * Runs on a background thread over the activity's playlist and brings each track's cache entry in
 * line with storage and with the playback service. It then redraws the list only if some entry
 * changed. The radio field must be set before the task runs, because syncCacheStates reads
 * playlist, audioCacheService and audioService from it. doInBackground hands a Boolean to
 * onPostExecute on the UI thread. The loop checks for cancellation before each item.
 */
package com.mivorio.dev315366.app303239;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AltCacheSyncTask extends AsyncTask
{

    /**
     * Must be set before execute. If it is null, the first read in syncCacheStates throws.
     */
    Radio43794 radio;

    AltCacheSyncTask()
    {
    }

    /**
     * Returns true when at least one entry was changed, so the list needs redrawing. Returns false
     * when the playlist or the cache service is missing.
     */
    private Boolean syncCacheStates()
    {
        boolean changed;
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            // Both storage flags are read once per pass, not once per item. The readable flag
            // gates the file check and the writable flag gates queued downloads.
            boolean readable = FileUtils.isExternalStorageAvailable();
            boolean writable = FileUtils.isExternalStorageMounted();
            if(radio.audioService != null)
            {
                // If the service holds another playlist, currentItem is the empty item, so no
                // track here counts as current and every PLAYING or STREAMING entry is reset.
                boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                changed = false;
                // A cancel ends the loop after the current item. The partial result is then not
                // used for a redraw.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = radio.playlist.getItem(i);
                    if(audioitem != null)
                    {
                        String s = audioitem.getUri();
                        boolean isCurrent = AudioItem.isSameItem(audioitem, currentItem);
                        if(radio.audioCacheService.containsItem(s))
                        {
                            CacheItem cacheitem = radio.audioCacheService.getItem(s);
                            // A cached entry whose file can no longer be found is marked as not cached
                            if(cacheitem.isCached() && !(readable && radio.isCached(s)))
                            {
                                radio.audioCacheService.setPlayable(s, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // A QUEUED entry goes to downloadAudio only when storage is writable
                            // and the item is a downloadable track that is not a live stream.
                            // Starting a download does not set changed.
                            if(writable && cachestate == CacheState.QUEUED)
                            {
                                if(audioitem.isDownloadable() && !audioitem.getTrackType().isLiveStream())
                                    radio.audioCacheService.downloadAudio(audioitem.getUri(), false, false);
                            } else
                            if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // Resets a stale play state, such as the previous track after the
                                // service has moved on to the next one.
                                radio.audioCacheService.setStatus(s, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This check sits outside the containsItem block, so setStatus is called
                        // for the current track even when the cache has no entry for its uri.
                        if(samePlaylist && isCurrent)
                        {
                            // Each setStatus counts as a change even when the value is unchanged,
                            // so a playing track redraws the list on every pass.
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setStatus(s, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    radio.audioCacheService.setStatus(s, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                // When the service is neither playing nor paused, no status is set
                                // and the entry keeps its previous state.
                                radio.audioCacheService.setStatus(s, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

            } else
            {
                // With no playback service bound, only the missing-file check runs. Play states
                // and queued downloads are left untouched.
                int count = radio.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = radio.playlist.getItem(i);
                    if(audioitem != null)
                    {
                        String s = audioitem.getUri();
                        if(radio.audioCacheService.containsItem(s) && radio.audioCacheService.getItem(s).isCached() && !(readable && radio.isCached(s)))
                        {
                            radio.audioCacheService.setPlayable(s, false);
                            changed = true;
                        }
                    }
                }

            }
        } else
        {
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        return syncCacheStates();
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        // A task cancelled after its loop finished still skips the redraw.
        if(!isCancelled() && result.booleanValue())
        {
            // If the activity has no list adapter, nothing is redrawn.
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
