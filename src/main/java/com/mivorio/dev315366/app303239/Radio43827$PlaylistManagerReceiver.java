/*
 * Reacts to the playlist manager's broadcasts by adopting the playlist it produced and pushing it
 * into the audio service. Loaded and expanded playlists are fetched from the manager's static
 * current playlist, given repeat OFF and the effective playlist mode, reconciled with the service
 * and shown in the list. A failed load asks the activity to expand the playlist instead.
 * reconcileServicePlaylist carries the service's current track and playback state over to the new
 * object before handing it to the service.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43827$PlaylistManagerReceiver extends BroadcastReceiver
  {
    final Radio43827 radio;

    public Radio43827$PlaylistManagerReceiver(Radio43827 radio)
    {
      super();
      this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      boolean syncAudio = false;
      if ("com.mivorio.dev315366.app303239.Radio43827.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
        // Computed from the old playlist before it is replaced: the service is resynced only if it
        // has no playlist or holds one matching what the activity showed.
        syncAudio = (this.radio.audioService != null) && ((this.radio.audioService.getPlaylist() == null) || (this.radio.audioService.getPlaylist().matches(this.radio.playlist)));
        // Repeat is reset to OFF on every reload, while the playlist mode comes from
        // getPlaylistMode, which checks stored preferences first.
        RepeatMode repeatMode = RepeatMode.OFF;
        PlaylistMode playlistMode = this.radio.getPlaylistMode();
        Playlist reloaded = Radio43827_PlaylistManager.getCurrentPlaylist();
        if (reloaded != null)
        {
          this.radio.playlist = reloaded;
          this.radio.playlist.setRepeatMode(repeatMode);
          this.radio.playlist.setPlaylistMode(playlistMode);
          // Called after the field is reassigned, so inside reconcileServicePlaylist the
          // activity's playlist and freshPlaylist are the same object.
          reconcileServicePlaylist(this.radio.playlist);
          this.radio.refreshList(this.radio.getListView());
          // A loaded playlist is saved straight back; the expanded branch below does not save,
          // because its request already set SAVE_AFTER_EXPANDING.
          this.radio.savePlaylist();
          if (syncAudio)
          {
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.refresh();
          }
          this.radio.updatePlaybackUi();
          // updatePlaybackUi does not touch the position timer, so when the service is paused on
          // this playlist the timer is stopped here.
          if ((this.radio.audioService != null) && this.radio.isPlayingThisPlaylist()
              && (this.radio.audioService.getState() == PlaybackState.Paused))
          {
            if (this.radio.positionUpdater != null)
              this.radio.positionUpdater.stop();
          }
        }
      }
      else if ("com.mivorio.dev315366.app303239.Radio43827.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
        // A failed load falls back to rebuilding the playlist through the manager's expand action.
        this.radio.expandPlaylist();
      }
      else if ("com.mivorio.dev315366.app303239.Radio43827.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        syncAudio = (this.radio.audioService != null) && ((this.radio.audioService.getPlaylist() == null) || (this.radio.audioService.getPlaylist().matches(this.radio.playlist)));
        RepeatMode repeatMode = RepeatMode.OFF;
        PlaylistMode playlistMode = this.radio.getPlaylistMode();
        Playlist reloaded = Radio43827_PlaylistManager.getCurrentPlaylist();
        if (reloaded != null)
        {
          this.radio.playlist = reloaded;
          this.radio.playlist.setRepeatMode(repeatMode);
          this.radio.playlist.setPlaylistMode(playlistMode);
          reconcileServicePlaylist(this.radio.playlist);
          this.radio.refreshList(this.radio.getListView());
          if (syncAudio)
          {
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.refresh();
          }
        }
        // The refresh spinner started by expandPlaylist is hidden even when no playlist came back.
        this.radio.hideRefreshIndicator();
      }
      else if ("com.mivorio.dev315366.app303239.Radio43827.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
      {
      }
      else if ("com.mivorio.dev315366.app303239.Radio43827.PlaylistManager.broadcast.ERROR".equals(action))
      {
        String errorStatus = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS");
        if (errorStatus != null)
        {
          // The status extra must name a PlaylistStatus constant or valueOf throws; only
          // ERROR_EXPANDING has an effect, clearing the refresh spinner.
          PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);
          switch (status)
          {
          case ERROR_EXPANDING:
            this.radio.hideRefreshIndicator();
            break;
          default:
            break;
          }
        }
      }
    }

    /**
     * Carries the service's place into freshPlaylist before installing it in the service. When the
     * service's playlist differs from the activity's but matches the fresh content, its current
     * index is reused, or, if that index no longer points at the playing item, the item is
     * searched for in freshPlaylist. Example: service index 4, but row 4 is not the playing item
     * X; X sits at 6 in freshPlaylist, so 6 becomes the fresh current index.
     */
    private void reconcileServicePlaylist(Playlist freshPlaylist)
    {
      if ((this.radio.audioService != null) && (freshPlaylist != null))
      {
        Playlist servicePlaylist = this.radio.audioService.getPlaylist();
        if (servicePlaylist != null)
        {
          Playlist.prepareComparison();
          if (!servicePlaylist.isEqualTo(this.radio.playlist))
          {
            // A service playlist that does not match the fresh content makes the method return
            // before the service is touched at all.
            if (!servicePlaylist.matches(freshPlaylist))
              return;
            int currentIndex = servicePlaylist.getCurrentIndex();
            if ((currentIndex == -1) || (!AudioItem.isSameItem(servicePlaylist.getItem(currentIndex), this.radio.audioService.getCurrentItem())))
            {
              AudioItem currentItemInOriginalList = this.radio.audioService.getCurrentItem();
              if (currentItemInOriginalList != null)
              {
                currentIndex = freshPlaylist.indexOf(currentItemInOriginalList);
                // When the item object is not found, the search falls back to its URI.
                if (currentIndex == -1)
                  currentIndex = freshPlaylist.indexOfUri(currentItemInOriginalList.getUri());
              }
              else
              {
                currentIndex = -1;
              }
            }
            // An index that freshPlaylist rejects leaves the fresh playlist's own current index
            // unchanged.
            if (freshPlaylist.isValidIndex(currentIndex))
              freshPlaylist.setCurrentIndex(currentIndex);
          }
          // Playback state is copied whenever the service has a playlist, even when the index step
          // was skipped because both playlists were equal.
          freshPlaylist.setPlaybackState(this.radio.audioService.getState());
        }
        // When the service had no playlist, the fresh one is installed without any reconciliation.
        this.radio.audioService.setPlaylist(freshPlaylist);
        this.radio.audioService.refresh();
      }
    }
  }
