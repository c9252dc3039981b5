/*
 * Applies the playlist manager service's results to the Radio43791 activity. A load or expand
 * result takes the playlist held by Radio43791_PlaylistManager, forces repeat off, and applies the
 * resolved shuffle mode. It then syncs the playlist with the service and redraws the list. If the
 * service was following the old playlist, the service is switched to the new one. Only the loaded
 * path saves the playlist back. A failed load starts an expansion, and a finished or failed
 * expansion hides the refresh spinner.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    public class Radio43791$PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio43791 activity;

        public Radio43791$PlaylistManagerReceiver(Radio43791 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev315366.app303239.Radio43791.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before activity.playlist is replaced. It is true when a bound service
                // has no playlist or its playlist matches the current one, meaning the service
                // should follow the new playlist.
                boolean trackingAudioServiceTrackList = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().matches(activity.playlist));

                // Repeat is always reset to OFF on a loaded playlist. The shuffle mode is resolved
                // by getPlaylistMode, which prefers the saved preference.
                RepeatMode mode = RepeatMode.OFF;

                PlaylistMode playlistMode = activity.getPlaylistMode();

                // The manager hands its result over through this static holder rather than through
                // the broadcast intent.
                Playlist loadedPlaylist = Radio43791_PlaylistManager.getPlaylist();

                // With no playlist in the manager, nothing on the activity changes.
                if (loadedPlaylist != null) {
                    activity.playlist = loadedPlaylist;
                    activity.playlist.setRepeatMode(mode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    // activity.playlist has already been replaced, so the equality check inside
                    // syncServicePlaylist compares the service's list with this same loaded
                    // playlist.
                    activity.syncServicePlaylist(activity.playlist);

                    // refreshList also restores the saved scroll position and may run the one-shot
                    // track sync.
                    activity.refreshList(activity.getListView());

                    // The expanded branch below does not save here; expandPlaylist instead asks
                    // the manager to save after expanding.
                    activity.savePlaylist();

                    boolean wasUpdated = trackingAudioServiceTrackList;
                    if (wasUpdated) {
                        // audioService is non-null here because trackingAudioServiceTrackList
                        // requires it.
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }

                    activity.updateNowPlaying();

                    // updateNowPlaying never stops the progress timer, so a paused service has its
                    // timer stopped here.
                    if (activity.audioService != null && activity.isServicePlayingPlaylist()) {
                        PlaybackState state = activity.audioService.getState();
                        if (state == PlaybackState.Paused) {
                            if (activity.controlsHelper != null) {
                                activity.controlsHelper.stop();
                            }
                        }
                    }
                }

            } else if ("com.mivorio.dev315366.app303239.Radio43791.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // Nothing loaded - expand the playlist next
                activity.expandPlaylist();
            } else if ("com.mivorio.dev315366.app303239.Radio43791.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev315366.app303239.Radio43791.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same tracking check as the loaded branch, taken before the playlist is replaced.
                boolean trackingAudioServiceTrackList = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().matches(activity.playlist));

                RepeatMode mode = RepeatMode.OFF;

                PlaylistMode playlistMode = activity.getPlaylistMode();

                Playlist loadedPlaylist = Radio43791_PlaylistManager.getPlaylist();

                if (loadedPlaylist != null) {
                    activity.playlist = loadedPlaylist;
                    activity.playlist.setRepeatMode(mode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    // Same sync and redraw order as the loaded branch, without the save and
                    // now-playing refresh.
                    activity.syncServicePlaylist(activity.playlist);

                    activity.refreshList(activity.getListView());

                    boolean wasUpdated = trackingAudioServiceTrackList;
                    if (wasUpdated) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                }

                // The spinner is hidden even when the manager returned no playlist.
                activity.hideRefreshProgress();
            } else if ("com.mivorio.dev315366.app303239.Radio43791.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws for a name outside PlaylistStatus. Only ERROR_EXPANDING ends
                    // the refresh spinner; other statuses are ignored.
                    PlaylistStatus statusEnumValue = PlaylistStatus.valueOf(status);
                    switch (statusEnumValue) {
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
