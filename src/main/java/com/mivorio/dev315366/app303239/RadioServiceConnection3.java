package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service, then reconciles the activity's playlist with the one
 * the service already holds.
 */
final class RadioServiceConnection3 implements ServiceConnection {
   final Radio43826 activity;

   RadioServiceConnection3(Radio43826 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder is cast to ServiceBinder, so this connection works only with a service whose
      // binder has that type.
      this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.activity.serviceBound = true;
      Radio43826.ensureServiceReady();
      this.activity.updateNowPlaying();
      if(this.activity.audioService != null) {
         // Playback resumes only when the activity asks for it and the service is paused. A
         // playing or stopped service is left alone.
         if(this.activity.shouldResumePlayback() && this.activity.audioService.getPlaybackState() == PlaybackState.Paused) {
            Radio43826.resumePlayback(this.activity);
         }

         if(this.activity.playlist != null) {
            if(this.activity.audioService != null) {
               Playlist servicePlaylist = this.activity.audioService.getPlaylist();
               if(servicePlaylist != null && servicePlaylist.getItemCount() != 0) {
                  // When both lists hold the same items, the service's instance replaces the local
                  // one so both sides share one object. Otherwise the local list stays and the
                  // service keeps its own.
                  if(this.activity.playlist.hasSameItems(servicePlaylist)) {
                     this.activity.playlist = servicePlaylist;
                     this.activity.audioService.syncPlaylist();
                     AudioService service = this.activity.audioService;
                     service.setPlaylistListener(Radio43826.currentPlaylistMode());
                     Radio43826.currentPlaylistMode();
                     PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
                     if(adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                     }
                  }
               } else {
                  // The service has no playlist yet, so hand it the one shown here
                  this.activity.audioService.setPlaylist(this.activity.playlist);
                  this.activity.audioService.syncPlaylist();
                  AudioService service = this.activity.audioService;
                  service.setPlaylistListener(Radio43826.currentPlaylistMode());
               }

               Radio43826.currentPlaylistMode();
               // A sync deferred until binding runs here, after the playlists are reconciled.
               if(this.activity.pendingSync) {
                  Radio43826.restorePendingSync(this.activity);
                  Radio43826.restorePendingFlag(this.activity);
               }
            }
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the bound flag is cleared. audioService keeps its last reference.
      this.activity.serviceBound = false;
   }
}
