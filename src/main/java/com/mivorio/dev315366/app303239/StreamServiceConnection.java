package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds this stream screen to the audio service, then reconciles its playlist with the one the
 * service already holds.
 */
final class StreamServiceConnection implements ServiceConnection {
   final Radio43827 activity;

   StreamServiceConnection(Radio43827 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder, or this cast fails.
      this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.activity.serviceConnected = true;
      Radio43827.ensureServiceReady();
      this.activity.updatePlaybackUi();
      if(this.activity.audioService != null) {
         // Playback resumes only when the screen asks for it and the service is paused. Any other
         // state is left alone.
         if(this.activity.shouldResumePlayback() && this.activity.audioService.getPlaybackState() == PlaybackState.Paused) {
            Radio43827.resumePlayback(this.activity);
         }

         if(this.activity.playlist != null) {
            if(this.activity.audioService != null) {
               Playlist servicePlaylist = this.activity.audioService.getPlaylist();
               if(servicePlaylist != null && servicePlaylist.getItemCount() != 0) {
                  // When the items match, the service's list replaces the local one so both sides
                  // share one object. Otherwise the local list stays and the service keeps its
                  // own.
                  if(this.activity.playlist.hasSameItems(servicePlaylist)) {
                     this.activity.playlist = servicePlaylist;
                     this.activity.audioService.syncPlaylist();
                     AudioService service = this.activity.audioService;
                     service.setPlaylistListener(Radio43827.currentPlaylistMode());
                     Radio43827.currentPlaylistMode();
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
                  service.setPlaylistListener(Radio43827.currentPlaylistMode());
               }

               Radio43827.currentPlaylistMode();
               // A list sync deferred until binding runs here, after the playlists are reconciled.
               if(this.activity.pendingListSync) {
                  Radio43827.restorePendingSync(this.activity);
                  Radio43827.restorePendingFlag(this.activity);
               }
            }
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the connected flag is cleared. audioService keeps its last reference.
      this.activity.serviceConnected = false;
   }
}
