/*
 * Applies playlist manager broadcasts to the Radio43809 activity. A loaded or expanded playlist is
 * read from the manager's static current playlist, given the activity's modes, synced into the
 * audio service and shown in the list. A failed load triggers an expansion from the track
 * resources, and an expansion error hides the refresh progress item.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for listening for messages from Radio43809_PlaylistManager.
 */
public class Radio43809$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio43809 radio;

    public Radio43809$PlaylistManagerReceiver(Radio43809 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev315366.app303239.Radio43809.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            updatePlaylist(true);
        } else if ("com.mivorio.dev315366.app303239.Radio43809.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Asks the manager to rebuild the list from the track resources and shows refresh
            // progress.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev315366.app303239.Radio43809.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            updatePlaylist(false);
        } else if (!"com.mivorio.dev315366.app303239.Radio43809.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev315366.app303239.Radio43809.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String status = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws for an unknown status name; only ERROR_EXPANDING has an effect.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * @param wasLoaded True for a loaded playlist, false for an expanded one.
     */
    private void updatePlaylist(boolean wasLoaded) {
        // Evaluated before the playlist field is replaced, so it compares against the old list:
        // the service is updated only if it has no playlist or already plays the activity's
        // current one.
        final boolean updatePlayer = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
        // Repeat mode is reset to OFF on every update, while the playlist mode carries over from
        // the current playlist, the service, or SEQUENTIAL.
        final RepeatMode repeatMode = Radio43809.defaultRepeatMode();
        final PlaylistMode playlistMode = radio.getPlaylistMode();
        final Playlist tempPlaylist = Radio43809_PlaylistManager.getCurrentPlaylist();
        // Without a manager playlist nothing changes here, but an expansion still hides its
        // progress below.
        if (tempPlaylist != null) {
            radio.playlist = tempPlaylist; // Replace the old playlist with the loaded or expanded one
            radio.playlist.setRepeatMode(repeatMode);
            radio.playlist.setPlaylistMode(playlistMode);

            Radio43809.syncWithService(radio, radio.playlist);

            Radio43809.refreshPlaylistView(radio, radio.getListView());

            // Only a freshly loaded list is written back through the manager's SAVE request.
            if (wasLoaded) {
                radio.savePlaylist();
            }
            if (updatePlayer) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
            }

            if (wasLoaded) {
                Radio43809.isSeekBarEnabled();
                Radio43809.isTimeEnabled();
                radio.updatePlaybackUi();
                // Stops seekTimer again when the service holds this playlist paused, as the audio
                // receiver does for Paused.
                if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
                    Radio43809.startBlinking(radio);
                }
            }
            Radio43809.isCacheEnabled();
        }

        if (!wasLoaded) {
            radio.hideRefreshProgress();
        }
    }
}
