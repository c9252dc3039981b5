/*
 * Reconciles, off the UI thread, the cache service's entry for each playlist item with storage and
 * playback. Cached items whose file is missing or unreachable become unplayable, queued items are
 * downloaded while storage is mounted, and stale play states are reset. The Boolean result says
 * whether any entry was written, and onPostExecute then redraws the list. Nothing is done unless
 * both a playlist and a cache service exist.
 */
package com.mivorio.dev315366.app303239;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class LoadTask extends AsyncTask
{

    LoadTask()
    {
    }

    /**
     * Must be set before execute(), since doInBackground dereferences it without a null check.
     */
    Radio43813 radio;

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean flag;
        if (radio.playlist != null && radio.cacheService != null)
        {
            boolean available = FileUtils.isExternalStorageAvailable();
            boolean mounted = FileUtils.isExternalStorageMounted();
            if (radio.audioService != null)
            {
                // Only when the service holds a matching playlist is its current item the
                // comparison target; otherwise AudioItem.empty() is compared against each item.
                boolean flag1 = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem current = flag1 ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                flag = false;
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = radio.playlist.getItem(i);
                    if (audioitem != null)
                    {
                        String s = audioitem.getUri();
                        boolean flag4 = AudioItem.isSameItem(audioitem, current);
                        if (radio.cacheService.containsItem(s))
                        {
                            CacheItem cacheitem = radio.cacheService.getItem(s);
                            // The item is marked unplayable unless storage is available and the
                            // file is present. With external storage unavailable, every item the
                            // cache reports as cached is marked.
                            if (cacheitem.isCached() && !(available && radio.isTrackCached(s)))
                            {
                                radio.cacheService.setPlayable(s, false);
                                flag = true;
                            }
                            CacheState state = cacheitem.getState();
                            // QUEUED items download only while storage is mounted, and only if
                            // downloadable and not local. Otherwise, a PLAYING or STREAMING entry
                            // that is not this playlist's current item drops to STOPPED.
                            if (mounted && state == CacheState.QUEUED)
                            {
                                if (audioitem.isDownloadable() && !audioitem.getTrackType().isLocal())
                                    radio.cacheService.downloadAudio(audioitem.getUri(), false, false);
                            } else
                            if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!flag1 || !flag4))
                            {
                                radio.cacheService.setStatus(s, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // This runs even when the cache lacks the item. The current item takes
                        // STREAMING, PLAYING or PAUSED from the service, and a stopped service
                        // writes nothing.
                        if (flag1 && flag4)
                            if (radio.audioService.isPlaying())
                            {
                                if (radio.audioService.isStreaming())
                                    radio.cacheService.setStatus(s, CacheState.STREAMING);
                                else
                                    radio.cacheService.setStatus(s, CacheState.PLAYING);
                                flag = true;
                            } else
                            if (radio.audioService.isPaused())
                            {
                                radio.cacheService.setStatus(s, CacheState.PAUSED);
                                flag = true;
                            }
                    }
                }
            } else
            {
                // With no audio service, only the missing-file check runs.
                int count = radio.playlist.size();
                flag = false;
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem1 = radio.playlist.getItem(i);
                    if (audioitem1 != null)
                    {
                        String s1 = audioitem1.getUri();
                        if (radio.cacheService.containsItem(s1) && radio.cacheService.getItem(s1).isCached() && !(available && radio.isTrackCached(s1)))
                        {
                            radio.cacheService.setPlayable(s1, false);
                            flag = true;
                        }
                    }
                }
            }
        } else
        {
            if (radio.playlist != null)
            {
                AudioCacheService service = radio.cacheService;
            }
            flag = false;
        }
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        obj = (Boolean)obj;
        // A cancelled task, or a pass that wrote nothing, leaves the list untouched.
        if (!isCancelled() && ((Boolean) (obj)).booleanValue())
        {
            obj = (BaseAdapter)radio.getListAdapter();
            if (obj != null)
                ((BaseAdapter) (obj)).notifyDataSetChanged();
        }
    }
}
