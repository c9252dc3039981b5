/*
 * Applies playlist manager broadcasts to the Radio43829 screen. LOADED and EXPANDED both take the
 * manager's current playlist and install it as the host's playlist with repeat off and the
 * previous playlist mode. They then hand it to the audio service and refresh the list, and LOADED
 * also saves it and refreshes the now-playing display. NOT_LOADED makes the host expand the
 * playlist from resources. EXPANDED and an ERROR whose status is ERROR_EXPANDING both hide the
 * refresh spinner that expansion shows.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43829$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio43829 host;

    public Radio43829$PlaylistManagerReceiver(Radio43829 host)
    {
        super();
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app303239.Radio43829.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before host.playlist is replaced: true when the service holds no playlist
            // or one that matches the playlist shown before this load.
            boolean playlistPlaying = host.audioService != null 
            && (host.audioService.getPlaylist() == null || host.audioService.getPlaylist().matches(host.playlist)); 
            // Repeat is forced to OFF whatever REPEAT_MODE preference was stored.
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the swap, so the mode carries over from the old playlist, else from the
            // service, else SEQUENTIAL.
            PlaylistMode playlistMode = host.getPlaylistMode();
            Playlist playlist = Radio43829_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                host.playlist = playlist;
                host.playlist.setRepeatMode(repeatMode);
                host.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist copies the service's current index and playback state onto
                // the new object when the service's playlist matches it.
                host.syncServicePlaylist(host.playlist);
                host.refreshList(host.getListView());
                // Saving hands the new object back to the manager; any PLAYLIST_SAVED broadcast is
                // ignored below.
                host.savePlaylist();
                // A service that was on the old playlist is moved to the new object and refreshed.
                if (playlistPlaying)
                {
                    host.audioService.setPlaylist(host.playlist);
                    host.audioService.refresh();
                }
                
                host.updateNowPlaying();
                // A paused service keeps the progress timer stopped after the display refresh.
                if (host.audioService != null && host.isPlayingPlaylist() 
                        && host.audioService.getState() == PlaybackState.Paused)
                {
                    host.stopProgressTimer();
                }
            }
        }
        else if ("com.mivorio.dev315366.app303239.Radio43829.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action))
        {
            host.expandPlaylist();
        }
        else if ("com.mivorio.dev315366.app303239.Radio43829.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action))
        {
            // Same steps as a load but without savePlaylist, because the EXPAND request already
            // carries SAVE_AFTER_EXPANDING.
            boolean playlistPlaying = host.audioService != null 
            && (host.audioService.getPlaylist() == null || host.audioService.getPlaylist().matches(host.playlist)); 
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = host.getPlaylistMode();
            Playlist expandedPlaylist = Radio43829_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null)
            {
                host.playlist = expandedPlaylist;
                host.playlist.setRepeatMode(repeatMode);
                host.playlist.setPlaylistMode(playlistMode);
                host.syncServicePlaylist(host.playlist);
                host.refreshList(host.getListView());

                if (playlistPlaying)
                {
                    host.audioService.setPlaylist(host.playlist);
                    host.audioService.refresh();
                }
            }
            // Runs even when no playlist came back, so the spinner is cleared either way.
            host.hideRefreshProgress();
        }
        else if ("com.mivorio.dev315366.app303239.Radio43829.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action))
        {
            // Nothing to do when the playlist was saved.
        }
        else if ("com.mivorio.dev315366.app303239.Radio43829.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusName = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS");
            if (statusName != null)
            {
                // Enum.valueOf throws on a status name that PlaylistStatus does not define; only
                // ERROR_EXPANDING leads to any action.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status)
                {
                case ERROR_EXPANDING:
                    host.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
