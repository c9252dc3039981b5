/*
 * Runs on a background thread over the activity's playlist and makes each cache entry agree with
 * external storage and with the playback service. It then redraws the list only if some entry
 * changed. The radio field must be assigned before execute, because syncCacheStates reads
 * playlist, audioCacheService and audioService from it. The Boolean result passes from
 * doInBackground to onPostExecute on the UI thread, and a cancel stops the loop between items.
 */
package com.mivorio.dev315366.app303239;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask
{

    /**
     * Must be assigned before the task runs. If it is null, syncCacheStates throws on its first
     * field read.
     */
    Radio43793 radio;

    CacheSyncTask()
    {
    }

    /**
     * Returns true if any entry was changed and false when the playlist or cache service is
     * absent. The file check uses isCachedLocally.
     */
    private Boolean syncCacheStates()
    {
        boolean changed;
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            // Read once per pass. readable must be true for any entry to stay cached, and writable
            // must be true for a queued download to start.
            boolean readable = FileUtils.isExternalStorageAvailable();
            boolean writable = FileUtils.isExternalStorageMounted();
            if(radio.audioService != null)
            {
                // A foreign service playlist makes currentItem empty, so no local track matches
                // and all PLAYING or STREAMING entries go to STOPPED.
                boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                changed = false;
                // The loop stops after the current item once the task is cancelled, and the
                // partial result never triggers a redraw.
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
                            if(cacheitem.isCached() && !(readable && radio.isCachedLocally(s)))
                            {
                                radio.audioCacheService.setPlayable(s, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // A download starts only for a writable store and a downloadable,
                            // non-live item. The call itself does not set changed.
                            if(writable && cachestate == CacheState.QUEUED)
                            {
                                if(audioitem.isDownloadable() && !audioitem.getTrackType().isLiveStream())
                                    radio.audioCacheService.downloadAudio(audioitem.getUri(), false, false);
                            } else
                            if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // Example: after the service moves from track 2 to track 3, track
                                // 2 still reads PLAYING and is set to STOPPED here.
                                radio.audioCacheService.setStatus(s, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This check is outside the containsItem test, so the current track gets a
                        // status even without an existing cache entry.
                        if(samePlaylist && isCurrent)
                        {
                            // Each setStatus counts as a change even when the state is unchanged,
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
                                // A service that is neither playing nor paused sets nothing, and
                                // the entry keeps its state.
                                radio.audioCacheService.setStatus(s, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

            } else
            {
                // Without a bound playback service, only entries whose files are gone are updated.
                int count = radio.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = radio.playlist.getItem(i);
                    if(audioitem != null)
                    {
                        String s = audioitem.getUri();
                        if(radio.audioCacheService.containsItem(s) && radio.audioCacheService.getItem(s).isCached() && !(readable && radio.isCachedLocally(s)))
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
        // A cancel that lands after the loop finished still prevents the redraw.
        if(!isCancelled() && result.booleanValue())
        {
            // A missing adapter means nothing is redrawn.
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
