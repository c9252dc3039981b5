/*
 * On binding, stores the audio service on Radio43826, refreshes the now-playing display, and
 * reconciles the activity's playlist with the service's. A matching non-empty service playlist
 * replaces the activity's own and is pushed into the adapter. A null or empty one is replaced by
 * the activity's playlist. In both those cases the service is refreshed with repeat mode OFF,
 * while a different non-empty service playlist is left untouched. When the activity has a
 * playlist, a pending sync then starts track 0.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection3 implements ServiceConnection {
   final Radio43826 activity;

   RadioServiceConnection3(Radio43826 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.activity.serviceBound = true;
      this.activity.updateNowPlaying();
      if(this.activity.audioService != null) {
         // When the service is paused on this playlist, the time starts blinking. A playing or
         // stopped service is left alone.
         if(this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.startIndicatorBlink();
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

               // pendingSync is cleared right after playTrackAt(0), so a later reconnect does not
               // restart playback from the first track.
               if(this.activity.pendingSync) {
                  this.activity.playTrackAt(0);
                  this.activity.pendingSync = false;
               }
            }
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; audioService keeps its last reference.
      this.activity.serviceBound = false;
   }
}
