/*
 * Applies the playlist manager service's results to the radio activity. A loaded or expanded
 * playlist is taken from the manager's static current-playlist slot, set to repeat OFF with the
 * activity's playlist mode, handed to the audio service and shown in the list. A not-loaded result
 * starts an expansion, so a load that finds nothing falls back to building the playlist from
 * resources. Expansion results and expansion errors both hide the refresh progress that
 * expandPlaylist shows. The activity registers the receiver in onStart and unregisters it in
 * onStop.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43794$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio43794 activity;

    public Radio43794$PlaylistManagerReceiver(Radio43794 activity) {
        super();
        this.activity = activity;
    }

    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        if ("com.mivorio.dev315366.app303239.Radio43794.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before activity.playlist is replaced, so it records whether the
            // service held no playlist or the old one. Only in that case is the service switched
            // to the new playlist below.
            boolean samePlaylist = (activity.audioService != null) &&
                                   ((activity.audioService.getPlaylist() == null) ||
                                    (activity.audioService.getPlaylist().matches(activity.playlist)));
            // Repeat is reset to OFF on every load, whatever REPEAT_MODE preference was stored.
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode playlistMode = activity.getPlaylistMode();
            // The manager hands back its result through this static slot, not the intent. When the
            // slot is null the broadcast has no effect.
            final Playlist recentPlaylist = Radio43794_PlaylistManager.getCurrentPlaylist();

            if (recentPlaylist != null) {
                activity.playlist = recentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // syncServicePlaylist carries the service's current track over when the playlists
                // match. refreshList then rebinds the adapter and restores the scroll position
                // that saveListPosition stored.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // Sends the playlist with its new modes back to the manager to be saved.
                activity.savePlaylist();

                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updatePlaybackUi();
                // updatePlaybackUi does not stop the progress timer, so it is stopped here when
                // the service is paused on this playlist.
                if ((activity.audioService != null) && activity.isPlayingThisPlaylist() &&
                    (activity.audioService.getState() == PlaybackState.Paused)) {
                    if (activity.progressTimer != null) {
                        activity.progressTimer.stop();
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app303239.Radio43794.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Playlist not found - attempt to expand it.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app303239.Radio43794.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as the loaded case, but without saving, because expandPlaylist already
            // asks the manager to save after expanding.
            boolean samePlaylist = (activity.audioService != null) &&
                                   ((activity.audioService.getPlaylist() == null) ||
                                    (activity.audioService.getPlaylist().matches(activity.playlist)));
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode playlistMode = activity.getPlaylistMode();
            final Playlist recentPlaylist = Radio43794_PlaylistManager.getCurrentPlaylist();

            if (recentPlaylist != null) {
                activity.playlist = recentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());

                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs even when no playlist came back, so the spinner never stays up after an
            // expansion answer.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app303239.Radio43794.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev315366.app303239.Radio43794.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The status extra must be a PlaylistStatus constant name or valueOf throws. Of all
            // statuses, only ERROR_EXPANDING has an effect.
            final String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS");

            if (errorMessage != null) {
                final PlaylistStatus status = PlaylistStatus.valueOf(errorMessage);

                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
