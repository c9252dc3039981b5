/*
 * Runs on a background thread to bring each playlist item's cache record into line with the files
 * on storage and with what the audio service is doing, then refreshes the list on the UI thread if
 * anything changed. doInBackground walks the playlist of the owning Radio43826 and reads its
 * audioService and audioCacheService fields. It returns a Boolean, and onPostExecute uses that
 * value to decide whether to call notifyDataSetChanged on the list adapter. A cancel stops the
 * loop before the next item.
 */
package com.mivorio.dev315366.app303239;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask6 extends AsyncTask {
   /**
    * The activity whose playlist, services and adapter are read. It is not assigned in this class,
    * and doInBackground dereferences it at once, so it has to be set before the task runs.
    */
   Radio43826 radio;

   @Override
   protected final Object doInBackground(Object... params) {
      boolean changed;
      // Without both a playlist and a cache service there is nothing to compare, so the task
      // reports no change.
      if(this.radio.playlist != null && this.radio.audioCacheService != null) {
         // Storage state is read once before the loop, so every item is judged against the same
         // snapshot.
         boolean storageAvailable = FileUtils.isExternalStorageAvailable();
         boolean storageMounted = FileUtils.isExternalStorageMounted();
         if(this.radio.audioService != null) {
            // The service's current item is used only when the service holds a matching playlist;
            // otherwise AudioItem.empty() is compared against each entry.
            boolean samePlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
            AudioItem currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.radio.playlist.size();
            changed = false;
            // isCancelled is checked before each item, so a cancel takes effect between items
            // rather than midway through one.
            for(int index = 0; index < count && !this.isCancelled(); index++) {
               AudioItem item = this.radio.playlist.getItem(index);
               if(item != null) {
                  String path = item.getUri();
                  boolean isCurrent = AudioItem.isSameItem(item, currentItem);
                  if(this.radio.audioCacheService.containsItem(path)) {
                     CacheItem cacheItem = this.radio.audioCacheService.getItem(path);
                     // An entry recorded as cached is marked unplayable when external storage is
                     // unavailable or the activity no longer finds the track file.
                     if(cacheItem.isCached() && !(storageAvailable && this.radio.isTrackCached(path))) {
                        this.radio.audioCacheService.setPlayable(path, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // A queued remote item that is not local gets a new download request while
                     // storage is mounted. That request does not set changed.
                     if(storageMounted && state == CacheState.QUEUED) {
                        if(item.isDownloadable() && !item.getTrackType().isLocal()) {
                           this.radio.audioCacheService.downloadAudio(item.getUri(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                        // A PLAYING or STREAMING record on an item that is not the service's
                        // current one is reset to STOPPED. For example, a previous track left as
                        // PLAYING after a skip is reset here.
                        this.radio.audioCacheService.setStatus(path, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // The current item's record is then overwritten from the live service: playing
                  // and streaming gives STREAMING, playing from file gives PLAYING, and paused
                  // gives PAUSED. A stopped service leaves the record unchanged.
                  if(samePlaylist && isCurrent) {
                     if(this.radio.audioService.isPlaying()) {
                        if(this.radio.audioService.isStreaming()) {
                           this.radio.audioCacheService.setStatus(path, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.radio.audioCacheService.setStatus(path, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.radio.audioService.isPaused()) {
                        this.radio.audioCacheService.setStatus(path, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // With no audio service bound, only the storage check runs, and play states are left
            // as they are.
            int count = this.radio.playlist.size();
            changed = false;
            for(int index = 0; index < count && !this.isCancelled(); index++) {
               AudioItem item = this.radio.playlist.getItem(index);
               if(item != null) {
                  String path = item.getUri();
                  if(this.radio.audioCacheService.containsItem(path) && this.radio.audioCacheService.getItem(path).isCached()
                        && !(storageAvailable && this.radio.isTrackCached(path))) {
                     this.radio.audioCacheService.setPlayable(path, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         changed = false;
      }

      // Boxed so the result can pass through the untyped AsyncTask result parameter.
      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      // The adapter is redrawn only when a record changed, and only if one is attached.
      if(!this.isCancelled() && changed) {
         BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }
   }
}
