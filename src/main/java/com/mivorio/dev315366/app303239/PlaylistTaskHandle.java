/*
 * Walks Radio43812's playlist in the background and brings the cache service's per-item entries
 * into line with storage and the playback service. Entries whose cached file is unreachable are
 * made unplayable, queued downloads start when storage is mounted, and play states are corrected.
 * It returns whether any entry was written, and onPostExecute then asks the list adapter to
 * redraw. Without a playlist or a cache service it returns false at once.
 */
package com.mivorio.dev315366.app303239;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistTaskHandle extends AsyncTask
{

    PlaylistTaskHandle()
    {
    }

    /**
     * Assigned before execute(); doInBackground reads it with no null check.
     */
    Radio43812 radio;

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean flag;
        if (radio.playlist != null && radio.cacheService != null)
        {
            boolean available = FileUtils.isExternalStorageAvailable();
            boolean mounted = FileUtils.isExternalStorageMounted();
            if (radio.playbackService != null)
            {
                // flag1 holds only when the playback service's playlist matches this one, and only
                // then is the service's current item compared. Otherwise AudioItem.empty() is
                // compared.
                boolean flag1 = radio.playlist.matches(radio.playbackService.getPlaylist());
                AudioItem current = flag1 ? radio.playbackService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                flag = false;
                // Checking isCancelled() for each item lets a cancel end the scan before the list
                // is finished.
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
                            // Example: with external storage unavailable, available is false, so
                            // every entry the cache reports as cached is set unplayable.
                            if (cacheitem.isCached() && !(available && radio.isCached(s)))
                            {
                                radio.cacheService.setPlayable(s, false);
                                flag = true;
                            }
                            CacheState state = cacheitem.getState();
                            // A download needs a mounted volume and a downloadable, non-local
                            // item. When the QUEUED test fails, a PLAYING or STREAMING entry that
                            // is not the current item is set to STOPPED.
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
                        // This step does not depend on whether the cache held the item: the
                        // current item is set to STREAMING, PLAYING or PAUSED from the service's
                        // live state.
                        if (flag1 && flag4)
                            if (radio.playbackService.isPlaying())
                            {
                                if (radio.playbackService.isStreaming())
                                    radio.cacheService.setStatus(s, CacheState.STREAMING);
                                else
                                    radio.cacheService.setStatus(s, CacheState.PLAYING);
                                flag = true;
                            } else
                            if (radio.playbackService.isPaused())
                            {
                                radio.cacheService.setStatus(s, CacheState.PAUSED);
                                flag = true;
                            }
                    }
                }
            } else
            {
                int count = radio.playlist.size();
                flag = false;
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem1 = radio.playlist.getItem(i);
                    if (audioitem1 != null)
                    {
                        String s1 = audioitem1.getUri();
                        if (radio.cacheService.containsItem(s1) && radio.cacheService.getItem(s1).isCached() && !(available && radio.isCached(s1)))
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
        // onPostExecute runs on the UI thread and redraws only for an uncancelled pass that wrote
        // something.
        if (!isCancelled() && ((Boolean) (obj)).booleanValue())
        {
            obj = (BaseAdapter)radio.getListAdapter();
            if (obj != null)
                ((BaseAdapter) (obj)).notifyDataSetChanged();
        }
    }
}
