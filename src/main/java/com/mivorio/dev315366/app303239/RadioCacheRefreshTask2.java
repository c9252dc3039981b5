package com.mivorio.dev315366.app303239;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles each cache item with storage and playback state. m_radio must be
 * set before execute, and its fields are read off the UI thread. The Boolean result tells
 * onPostExecute whether the list must be redrawn.
 */
final class RadioCacheRefreshTask2 extends AsyncTask
{
    Radio43822 m_radio;
    @Override
    protected Object doInBackground(Object[] objects)
    {
        boolean isPlaylistPlaying = false;    // True if the current playlist is being played
        boolean isCurrentTrack = false;       // True if the current track is being played
        // Set by any change made to a cache item; an unchanged pass leaves the list alone.
        boolean needsRefresh = false;    // True if the list should be refreshed

        // Validate the playlist and cache service objects
        if ((m_radio.playlist != null) && (m_radio.audioCacheService != null))
        {
            // Get the state of the external storage
            boolean externalStorageAvailable;
            boolean externalStorageMounted;

            // Storage state is sampled once for the whole pass, not once per track.
            externalStorageAvailable = FileUtils.isExternalStorageAvailable();
            // Availability decides playability below, while mounting decides whether queued
            // downloads start.
            externalStorageMounted = FileUtils.isExternalStorageMounted();

            // Validate the audio service object
            if (m_radio.audioService != null)
            {
                // Determine if this playlist is being played
                isPlaylistPlaying = m_radio.playlist.matches(m_radio.audioService.getPlaylist());

                // Get the current audio item
                AudioItem currentAudioItem;
                // When another playlist is playing, an empty item is used so that no track
                // matches. All PLAYING or STREAMING entries here are then set to STOPPED.
                if (isPlaylistPlaying)
                {
                    currentAudioItem = m_radio.audioService.getCurrentItem();
                }
                else
                {
                    currentAudioItem = AudioItem.empty();
                }

                // Loop through each track in the playlist
                int trackCount = m_radio.playlist.size();
                // Cancellation is checked per track. Changes already made stay in the cache, but a
                // cancelled run never notifies the adapter.
                for (int trackIndex = 0; trackIndex < trackCount; ++trackIndex)
                {
                    // Check for cancellation
                    if (isCancelled())
                    {
                        break;
                    }

                    // Get the track
                    AudioItem track = m_radio.playlist.getItem(trackIndex);
                    // Null tracks are skipped; a cache key is only taken from a real track.
                    if (track != null)
                    {
                        // Get the cache key of the track
                        String cacheKey = track.getUri();

                        // Determine if the current audio item is the track
                        isCurrentTrack = AudioItem.isSameItem(track, currentAudioItem);

                        // Do processing with the cache item if it exists
                        if (m_radio.audioCacheService.containsItem(cacheKey))
                        {
                            // Get the cache item
                            CacheItem cacheItem = m_radio.audioCacheService.getItem(cacheKey);

                            // Disable track if cache is playable and either external storage is not available or there is no local file for the track
                            if ((cacheItem.isCached()) &&
                                    ((externalStorageAvailable == false) || !m_radio.isCached(cacheKey)))
                            {
                                // Set track to unplayable
                                m_radio.audioCacheService.setPlayable(cacheKey, false);
                                // fileExists is only consulted when storage is available, because
                                // the || short-circuits.
                                needsRefresh = true;
                            }

                            // Get the current cache state
                            CacheState cacheState = cacheItem.getState();

                            // If external storage is mounted, validate the QUEUED items
                            if ((externalStorageMounted) && (cacheState == CacheState.QUEUED))
                            {
                                // If track is not already in local storage, download it
                                if ((track.isDownloadable() == true) && (track.getTrackType().isLocal() == false))
                                {
                                    // Starts the download for QUEUED cacheable remote tracks. This
                                    // does not set needsRefresh, and with storage unmounted a
                                    // QUEUED item is left unchanged.
                                    m_radio.audioCacheService.downloadAudio(track.getUri(), false, false);
                                }
                            }

                            // Validate the PLAYING and STREAMING items
                            else if ((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING))
                            {
                                // If this is not the current track in the current playlist, set the track to STOPPED
                                if ((isPlaylistPlaying == false) || (isCurrentTrack == false))
                                {
                                    // Set the cache state to STOPPED
                                    m_radio.audioCacheService.setStatus(cacheKey, CacheState.STOPPED);
                                    // A stale PLAYING or STREAMING state left from an earlier
                                    // track is reset to STOPPED.
                                    needsRefresh = true;
                                }
                            }
                        }

                        // If this is the current playlist and this is the current track
                        if (isPlaylistPlaying && isCurrentTrack)
                        {
                            // Check if the service is playing
                            if (m_radio.audioService.isPlaying())
                            {
                                // Set the cache state according to whether this is a local file or remote stream
                                if (m_radio.audioService.isStreaming())
                                {
                                    // This state is written even when the track has no cache item.
                                    // While playback continues, every pass reports a refresh.
                                    m_radio.audioCacheService.setStatus(cacheKey, CacheState.STREAMING);
                                    needsRefresh = true;
                                }
                                else
                                {
                                    m_radio.audioCacheService.setStatus(cacheKey, CacheState.PLAYING);
                                    needsRefresh = true;
                                }
                            }
                            else if (m_radio.audioService.isPaused())
                            {
                                // If the service is neither playing nor paused, the current
                                // track's state is left as it is.
                                m_radio.audioCacheService.setStatus(cacheKey, CacheState.PAUSED);
                                needsRefresh = true;
                            }
                        }
                    }
                }
            }

            // We don't have an audio service instance
            else
            {
                // Loop through each track in the playlist
                int trackCount = m_radio.playlist.size();
                // Without an audio service, only playability is checked; play states are
                // untouched.
                for (int trackIndex = 0; trackIndex < trackCount; ++trackIndex)
                {
                    // Check for cancellation
                    if (isCancelled())
                    {
                        break;
                    }

                    // Get the track
                    AudioItem track = m_radio.playlist.getItem(trackIndex);
                    if (track != null)
                    {
                        // Get the cache key of the track
                        String cacheKey = track.getUri();

                        // Do processing with the cache item if it exists
                        if (m_radio.audioCacheService.containsItem(cacheKey))
                        {
                            // Get the cache item
                            CacheItem cacheItem = m_radio.audioCacheService.getItem(cacheKey);

                            // Disable track if cache is playable and either external storage is not available or there is no local file for the track
                            if ((cacheItem.isCached()) &&
                                    ((externalStorageAvailable == false) || !m_radio.isCached(cacheKey)))
                            {
                                // Set track to unplayable
                                m_radio.audioCacheService.setPlayable(cacheKey, false);
                                needsRefresh = true;
                            }
                        }
                    }
                }
            }
        }

        // Boxed so that onPostExecute can cast the Object result back to Boolean.
        return new Boolean(needsRefresh);
    }

    /**
     * Left empty: a cancelled run ends without touching the list.
     */
    @Override
    protected void onCancelled()
    {
        // Do nothing
    }

    @Override
    protected void onPostExecute(Object o)
    {
        Boolean needsRefresh = (Boolean) o;
        // Auto-unboxing: the result is never null, because doInBackground always returns a
        // Boolean.
        if ((!isCancelled()) && (needsRefresh))
        {
            // The cast assumes the list adapter is a BaseAdapter. The adapter is null until one is
            // set.
            BaseAdapter adapter = (BaseAdapter) m_radio.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
        return;
    }
}
