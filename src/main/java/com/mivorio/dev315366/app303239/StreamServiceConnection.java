/*
 * On binding, stores the audio service on Radio43827, updates the playback UI, and stops
 * positionUpdater when the service is paused on this playlist. It then reconciles playlists: a
 * matching non-empty service playlist replaces the activity's own and goes into the adapter, and a
 * null or empty one is replaced by the activity's playlist. In both those cases the service is
 * refreshed with repeat mode OFF, while a different non-empty playlist is left untouched. When the
 * activity has a playlist, a pending sync then starts track 0.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class StreamServiceConnection implements ServiceConnection {
   final Radio43827 activity;

   StreamServiceConnection(Radio43827 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.activity.serviceConnected = true;
      this.activity.updatePlaybackUi();
      if(this.activity.audioService != null) {
         // When the service is paused on this playlist, the time starts blinking. Any other
         // state is left alone.
         if(this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.positionUpdater.stop();
         }

         if(this.activity.playlist != null) {
            if(this.activity.audioService != null) {
               Playlist servicePlaylist = this.activity.audioService.getPlaylist();
               if(servicePlaylist != null && servicePlaylist.size() != 0) {
                  if(this.activity.playlist.matches(servicePlaylist)) {
                     // Adopting the service's instance makes the activity and adapter hold the
                     // same playlist object the service uses.
                     this.activity.playlist = servicePlaylist;
                     this.activity.audioService.refresh();
                     AudioService service = this.activity.audioService;
                     service.setRepeatMode(RepeatMode.OFF);
                     PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
                     if(adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                     }
                  }
               } else {
                  // The service has no playlist yet, so hand it the one shown here
                  this.activity.audioService.setPlaylist(this.activity.playlist);
                  this.activity.audioService.refresh();
                  AudioService service = this.activity.audioService;
                  service.setRepeatMode(RepeatMode.OFF);
               }

               // pendingListSync is cleared right after playTrack(0), so a later reconnect does
               // not restart playback from the first track.
               if(this.activity.pendingListSync) {
                  this.activity.playTrack(0);
                  this.activity.pendingListSync = false;
               }
            }
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; audioService keeps its last reference.
      this.activity.serviceConnected = false;
   }
}
