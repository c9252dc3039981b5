/*
 * Applies the results of the playlist manager service to the Radio43826 activity. A loaded or
 * expanded playlist is taken from the manager's static current-playlist slot. It is reset to
 * repeat OFF with the activity's playlist mode, pushed to the audio service and shown in the list.
 * A failed load falls back to expanding the playlist from resources. The refresh spinner is hidden
 * after an expansion and after an ERROR_EXPANDING error, while a saved broadcast and other error
 * statuses change nothing.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43826$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio43826 activity;

    public Radio43826$PlaylistManagerReceiver(Radio43826 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PlaylistStatus status;
        String intentAction = intent.getAction();
        if ("com.mivorio.dev315366.app303239.Radio43826.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
            // This is worked out before the activity's playlist is replaced. It is true when the
            // service has no playlist at all, or holds one matching the old playlist; in either
            // case the new playlist is handed to the service below.
            boolean wasBeingPlayed = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            // Repeat is always reset to OFF here, whatever REPEAT_MODE the activity has stored.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Radio43826_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshListAdapter(this.activity.getListView());
                // Only the LOADED path saves. The EXPANDED broadcast answers a request that
                // already set SAVE_AFTER_EXPANDING.
                this.activity.savePlaylist();
                if (wasBeingPlayed) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                this.activity.updateNowPlaying();
                // If the service is paused on this playlist, the paused indicator is restored
                // after the reload.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    this.activity.startIndicatorBlink();
                }
            }
        } else if ("com.mivorio.dev315366.app303239.Radio43826.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
            // No usable saved playlist exists, so it is rebuilt from the resource arrays.
            // expandPlaylist also shows the refresh spinner.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app303239.Radio43826.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
            boolean wasBeingPlayed = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Radio43826_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshListAdapter(this.activity.getListView());
                if (wasBeingPlayed) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager hands back no playlist, so it does not
            // outlast the expansion.
            this.activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev315366.app303239.Radio43826.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction) && "com.mivorio.dev315366.app303239.Radio43826.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
            String statusString = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws IllegalArgumentException for a status name outside
                // PlaylistStatus.
                status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING: {
                        this.activity.hideRefreshProgress();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
