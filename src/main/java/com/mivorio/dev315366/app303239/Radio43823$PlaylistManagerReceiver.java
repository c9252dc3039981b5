/*
 * Applies playlist manager results to the activity. A loaded or expanded playlist is taken from
 * the manager's static holder, set to repeat OFF with the activity's current shuffle mode, synced
 * into the audio service and shown in the list; a failed load triggers an expansion instead.
 * Playback is pointed at the new playlist only if the service was already on the old one, which is
 * why that test runs before the activity's playlist field is replaced.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43823$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio43823 activity;

    public Radio43823$PlaylistManagerReceiver(Radio43823 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean playingThisPlaylist;
        if ("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intent.getAction())) {
            // True when a service exists whose playlist is null or matches the current one; it
            // must be computed before the field is overwritten below, or the test would compare
            // against the new list.
            playingThisPlaylist = true;
            if (this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist))) {
                playingThisPlaylist = false;
            }
            RepeatMode repeatModeToSet = RepeatMode.OFF;
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            // The playlist comes through the manager's static getter, not the intent; when it is
            // null nothing else happens for this action.
            Playlist playlist = Radio43823_PlaylistManager.getPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatModeToSet);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateListView(this.activity.getListView());
                // Only a loaded playlist is saved back here; expansion asks the manager to save
                // via SAVE_AFTER_EXPANDING instead.
                this.activity.savePlaylist();
                if (playingThisPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                this.activity.updateNowPlaying();
                // Stops the position timer when the service is paused on this playlist, matching
                // what a Paused state broadcast does.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused && this.activity.positionTimer != null) {
                    this.activity.positionTimer.stop();
                    return;
                }
                return;
            }
            return;
        }
        if ("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intent.getAction())) {
            // Nothing usable was loaded, so the playlist is rebuilt from the track resources
            // through the manager.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intent.getAction())) {
            playingThisPlaylist = true;
            if (this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist))) {
                playingThisPlaylist = false;
            }
            RepeatMode repeatModeToSet = RepeatMode.OFF;
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Radio43823_PlaylistManager.getPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatModeToSet);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateListView(this.activity.getListView());
                if (playingThisPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }
            // The refresh spinner is hidden whether or not a playlist came back.
            this.activity.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intent.getAction())) {
        } else {
            if ("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.broadcast.ERROR".equals(intent.getAction())) {
                String statusText = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    // valueOf throws for a name outside PlaylistStatus; only ERROR_EXPANDING
                    // changes the screen, by hiding the spinner that the expansion started.
                    switch (PlaylistStatus.valueOf(statusText)) {
                        case ERROR_EXPANDING:
                            this.activity.hideRefreshProgress();
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }
}
