/*
 * Reacts to the playlist manager's broadcasts for Radio43820. It adopts a loaded or expanded
 * playlist, reconciles that playlist with what the audio service is playing, and drives the
 * refresh progress indicator. The manager hands playlists over through the static
 * Radio43820_PlaylistManager current playlist rather than through the intent, so the LOADED and
 * EXPANDED branches both read it back with getCurrentPlaylist. A NOT_LOADED result starts an
 * expansion, and the EXPANDED broadcast or an ERROR_EXPANDING status hides the progress action
 * again; PLAYLIST_SAVED is ignored. The activity registers one instance in onStart and unregisters
 * it in onStop.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43820$PlaylistManagerReceiver extends BroadcastReceiver
{
   final Radio43820 activity;

   public Radio43820$PlaylistManagerReceiver(final Radio43820 activity)
   {
      super();
      this.activity = activity;
   }
   
   @Override
   public void onReceive(Context context, Intent intent)
   {
      // Take over the current track and play state from the playlist held by the audio service
      // when a playlist has been loaded or expanded.
      
      boolean applyPlaylistToAudioService;
      PlaylistMode playlistMode;
      
      String action = intent.getAction();
      if( "com.mivorio.dev315366.app303239.Radio43820.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) )
      {
         final AudioService audioService = activity.audioService;
         // This is computed before activity.playlist is replaced, so it compares the service's
         // playlist with the activity's previous one. It is true when the service has no playlist
         // or that playlist matches, and in that case the new playlist is handed to the service
         // further down.
         applyPlaylistToAudioService =
            audioService != null &&
               (audioService.getPlaylist() == null || audioService.getPlaylist().matches(activity.playlist));
         // Every adopted playlist is given RepeatMode.OFF.
         final RepeatMode preservedMode = RepeatMode.OFF;
         // getPlaylistMode still sees the previous playlist at this point, so that playlist's mode
         // carries over. Without a previous playlist it falls back to the service's mode, and then
         // to SEQUENTIAL.
         playlistMode = activity.getPlaylistMode();
         final Playlist playlist = Radio43820_PlaylistManager.getCurrentPlaylist();
         // When the manager has no current playlist, nothing is adopted and the list is left as it
         // is.
         if( playlist != null )
         {
            activity.playlist = playlist;
            activity.playlist.setRepeatMode(preservedMode);
            activity.playlist.setPlaylistMode(playlistMode);
            
            //-------------------------------------------------------------------------------------
            // If the playlist already exists in the audio service, update its current track index
            // and play state.
            
            if (audioService != null)
            {
               if (activity.playlist != null)
               {
                  // copyToService starts true and becomes false only when the service holds a
                  // different playlist that doesn't match. A service with no playlist therefore
                  // always receives the new one.
                  boolean copyToService = true;
                  final Playlist servicePlaylist = audioService.getPlaylist();
                  if (servicePlaylist != null)
                  {
                     // prepareComparison is called right before isEqualTo in both branches of this
                     // receiver.
                     Playlist.prepareComparison();
                     if (servicePlaylist.isEqualTo(activity.playlist) == false)
                     {
                        // The service holds a copy that matches but isn't equal, so its position
                        // is carried over to the new playlist.
                        if (servicePlaylist.matches(activity.playlist) == true)
                        {
                           int trackIndex;
                           
                           // Attempt to get the current track using the index into the playlist.
                           trackIndex = servicePlaylist.getCurrentIndex();
                           // The service's own index is used only if it points at the item the
                           // service is currently playing. Otherwise that item is searched for in
                           // the new list, first with indexOf and then by its URI. Example: the
                           // old copy says index 3, but the playing item now sits at 5 in the new
                           // list, so 5 is used.
                           if (trackIndex == -1 || AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem()) == false)
                           {
                              // Look up the audio service's current item in the new playlist.
                              AudioItem audioItem = audioService.getCurrentItem();
                              if (audioItem != null)
                              {
                                 trackIndex = activity.playlist.indexOf(audioItem);
                                 if (trackIndex == -1)
                                 {
                                    trackIndex = activity.playlist.indexOfUri(audioItem.getUri());
                                 }
                              }
                              else
                              {
                                 trackIndex = -1;
                              }
                           }
                           // An index of -1, or one out of range for the new list, leaves the new
                           // list's current index untouched.
                           if (activity.playlist.isValidIndex(trackIndex))
                           {
                              activity.playlist.setCurrentIndex(trackIndex);
                           }
                        }
                        else
                        {
                           // The audio service plays another playlist; leave it alone.
                           copyToService = false;
                        }
                     }
                     if (copyToService)
                     {
                        // The new playlist takes over the service's playback state, whether or not
                        // it was found equal.
                        activity.playlist.setPlaybackState(audioService.getState());
                     }
                  }
                  if (copyToService)
                  {
                     // setPlaylist followed by refresh is the same pair used wherever the activity
                     // hands a playlist to the service.
                     audioService.setPlaylist(activity.playlist);
                     audioService.refresh();
                  }
               }
            }
            // updateList also reapplies the saved list position and may start a pending restore.
            activity.updateList(activity.getListView());
            // The adopted playlist is written back to the playlist file through the manager's SAVE
            // action.
            activity.savePlaylist();
            
            if (applyPlaylistToAudioService == true)
            {
               // Copy the playlist to the audio service.
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
            
            // Update the UI if the audio service is playing.
            
            activity.refreshPlaybackUi();
            // A paused session starts the blink, as the Paused broadcast does.
            if (activity.audioService != null && 
                activity.isPlayingPlaylist() && 
                activity.audioService.getState() == PlaybackState.Paused)
            {
               if (activity.progressTicker != null)
               {
                  activity.progressTicker.stop();
               }
            }
         }
      }
      else if( "com.mivorio.dev315366.app303239.Radio43820.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) )
      {
         // When the manager reports that no playlist was loaded, expandPlaylist builds one from
         // the resource arrays. It also shows the progress action, which the EXPANDED branch or an
         // ERROR_EXPANDING status hides.
         activity.expandPlaylist();
      }
      else if( "com.mivorio.dev315366.app303239.Radio43820.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) )
      {
         final AudioService audioService = activity.audioService;
         // This is the same reconciliation as the LOADED branch, except that savePlaylist and the
         // paused-state check are not called here. expandPlaylist has already asked the manager to
         // save with its SAVE_AFTER_EXPANDING extra.
         applyPlaylistToAudioService =
            audioService != null &&
               (audioService.getPlaylist() == null || audioService.getPlaylist().matches(activity.playlist));
         RepeatMode preservedMode = RepeatMode.OFF;
         playlistMode = activity.getPlaylistMode();
         Playlist playlist = Radio43820_PlaylistManager.getCurrentPlaylist();
         if( playlist != null )
         {
            activity.playlist = playlist;
            activity.playlist.setRepeatMode(preservedMode);
            activity.playlist.setPlaylistMode(playlistMode);
            
            //-------------------------------------------------------------------------------------
            // If the playlist already exists in the audio service, update its current track index
            // and play state.
            
            if (audioService != null)
            {
               if (activity.playlist != null)
               {
                  boolean copyToService = true;
                  final Playlist servicePlaylist = audioService.getPlaylist();
                  if (servicePlaylist != null)
                  {
                     Playlist.prepareComparison();
                     if (servicePlaylist.isEqualTo(activity.playlist) == false)
                     {
                        if (servicePlaylist.matches(activity.playlist) == true)
                        {
                           int trackIndex;
                           
                           // Attempt to get the current track using the index into the playlist.
                           trackIndex = servicePlaylist.getCurrentIndex();
                           if (trackIndex == -1 || AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem()) == false)
                           {
                              // Look up the audio service's current item in the new playlist.
                              AudioItem audioItem = audioService.getCurrentItem();
                              if (audioItem != null)
                              {
                                 trackIndex = activity.playlist.indexOf(audioItem);
                                 if (trackIndex == -1)
                                 {
                                    trackIndex = activity.playlist.indexOfUri(audioItem.getUri());
                                 }
                              }
                              else
                              {
                                 trackIndex = -1;
                              }
                           }
                           if (activity.playlist.isValidIndex(trackIndex))
                           {
                              activity.playlist.setCurrentIndex(trackIndex);
                           }
                        }
                        else
                        {
                           // The audio service plays another playlist; leave it alone.
                           copyToService = false;
                        }
                     }
                     if (copyToService)
                     {
                        activity.playlist.setPlaybackState(audioService.getState());
                     }
                  }
                  if (copyToService)
                  {
                     audioService.setPlaylist(activity.playlist);
                     audioService.refresh();
                  }
               }
            }
            activity.updateList(activity.getListView());
            
            if (applyPlaylistToAudioService == true)
            {
               // Copy the playlist to the audio service.
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
         }

         // This runs even when no playlist came back, so the progress started by expandPlaylist is
         // cleared once any expansion result arrives.
         activity.hideProgressAction();
      }
      else if( !"com.mivorio.dev315366.app303239.Radio43820.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action )
            && "com.mivorio.dev315366.app303239.Radio43820.PlaylistManager.broadcast.ERROR".equals( action ) )
      {
         // The status extra must name a PlaylistStatus constant, since valueOf throws
         // IllegalArgumentException for any other string. Only ERROR_EXPANDING hides the progress
         // action; other statuses leave it as it is.
         final String statusText = intent.getStringExtra( "com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS" );
         if( statusText != null )
         {
            final PlaylistStatus status = PlaylistStatus.valueOf( statusText );
            switch( status )
            {
               case ERROR_EXPANDING:
                  activity.hideProgressAction();
                  break;

               default:
                  break;
            }
         }
      }
   }
}
