/*
 * Background pass over the activity's playlist that keeps cache-service entries in line with the
 * files on disk and with the playback service. doInBackground walks the items until cancelled and
 * makes these changes. Cached entries whose file is missing are marked unplayable. Queued
 * downloadable remote items start downloading. Stale playing or streaming states are reset to
 * stopped, and the service's current item gets playing, streaming or paused. The method returns
 * whether anything changed, and onPostExecute refreshes the list adapter on the UI thread unless
 * the task was cancelled.
 */
package com.mivorio.dev315366.app303239;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

class PlaylistCacheTask43789 extends AsyncTask {
    /**
     * This class never assigns it, so it must be set before execute; doInBackground dereferences
     * it at once.
     */
    Radio43789 radio;
    
    @Override
    protected Object doInBackground(Object... params) {
        boolean updateAdapter = false;
        
        if(radio.playlist != null && radio.audioCacheService != null) {
            // writeable decides whether files can be checked; mounted decides whether queued
            // downloads may start.
            boolean writeable = FileUtils.isExternalStorageAvailable();
            boolean mounted = FileUtils.isExternalStorageMounted();
            
            if(radio.audioService != null) {
                // servicePlaying is true only when the service holds this same playlist; otherwise
                // serviceItem is the empty item, so no entry counts as current.
                boolean servicePlaying = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem serviceItem = servicePlaying ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int playlistSize = radio.playlist.size();
                
                // The cancel check runs before each item, so a cancelled task stops at the next
                // item instead of finishing the list.
                for(int i = 0; i < playlistSize && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if(item != null) {
                        String cacheKey = item.getUri();
                        boolean isCurrent = AudioItem.isSameItem(item, serviceItem);
                        
                        if(radio.audioCacheService.containsItem(cacheKey)) {
                            CacheItem info = radio.audioCacheService.getItem(cacheKey);

                            if(info.isCached()) {
                                boolean fileExists;
                                // Without writable external storage the file counts as missing, so
                                // every cached entry is marked unplayable.
                                if(writeable) {
                                    fileExists = radio.isTrackCached(cacheKey);
                                } else {
                                    fileExists = false;
                                }
                                
                                if(!fileExists) {
                                    radio.audioCacheService.setPlayable(cacheKey, false);
                                    updateAdapter = true;
                                }
                            }
                            CacheState state = info.getState();
                            
                            if(mounted && state == CacheState.QUEUED) {
                                // Local tracks and items that are not downloadable stay queued.
                                if(item.isDownloadable() && !item.getTrackType().isLocal()) {
                                    radio.audioCacheService.downloadAudio(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Example: an entry left STREAMING from an earlier track, while
                                // the service now plays another, is reset to STOPPED; the current
                                // item keeps its state and is updated below.
                                if(!servicePlaying || !isCurrent) {
                                    radio.audioCacheService.setStatus(cacheKey, CacheState.STOPPED);
                                    updateAdapter = true;
                                }
                            }
                        }
                        
                        // This runs even for items with no cache entry. If the service is neither
                        // playing nor paused, the status stays unchanged.
                        if(servicePlaying && isCurrent) {
                            if(radio.audioService.isPlaying()) {
                                if(radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(cacheKey, CacheState.STREAMING);
                                    updateAdapter = true;
                                } else {
                                    radio.audioCacheService.setStatus(cacheKey, CacheState.PLAYING);
                                    updateAdapter = true;
                                }
                            } else if(radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(cacheKey, CacheState.PAUSED);
                                updateAdapter = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service, only the missing-file check runs.
                int playlistSize = radio.playlist.size();
                
                for(int i = 0; i < playlistSize && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    
                    if(item != null) {
                        String cacheKey = item.getUri();

                        if(radio.audioCacheService.containsItem(cacheKey) && radio.audioCacheService.getItem(cacheKey).isCached()) {
                            boolean fileExists;
                            if(writeable) {
                                fileExists = radio.isTrackCached(cacheKey);
                            } else {
                                fileExists = false;
                            }

                            if(!fileExists) {
                                radio.audioCacheService.setPlayable(cacheKey, false);
                                updateAdapter = true;
                            }
                        }
                    }
                }
            }
        }
        
        // The boxed flag becomes the result that onPostExecute receives.
        return new Boolean(updateAdapter);
    }
    
    /**
     * No cleanup is needed on cancel, because AsyncTask calls this method instead of
     * onPostExecute.
     */
    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        boolean updateAdapter = ((Boolean)result).booleanValue();
        
        if(!isCancelled() && updateAdapter) {
            // The adapter is cast to BaseAdapter to reach notifyDataSetChanged; a null adapter is
            // skipped.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
