/*
 * Reacts to the playlist manager's broadcasts by installing a loaded or expanded playlist on the
 * activity and keeping the audio service in step with it. A failed load triggers expandPlaylist,
 * and that result comes back here as PLAYLIST_EXPANDED or ERROR, which end the activity's refresh
 * progress (ERROR only for ERROR_EXPANDING). The new playlist is read from the manager's static
 * getPlaylist, not from the intent. syncPlaylist copies the service's current track and state onto
 * the new list before the list is redrawn.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43818$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio43818 activity;

    public Radio43818$PlaylistManagerReceiver(Radio43818 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app303239.Radio43818.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before activity.playlist is replaced, so it compares the service's
            // list with the previous playlist. It is true when the service is bound and has no
            // playlist or one that matches what this screen showed.
            boolean updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().matches(activity.playlist));

            // Repeat is forced off. The playlist mode is read before the swap, so getPlaylistMode
            // still sees the old playlist and the new list keeps that mode.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode shuffleMode = activity.getPlaylistMode();

            Playlist playlist = Radio43818_PlaylistManager.getPlaylist();

            // When the manager holds no playlist, nothing changes: no save happens and the UI is
            // not reset.
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                // The sync runs before refreshList, so the adapter draws the rows with the
                // carried-over current index.
                syncPlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                // Save
                activity.savePlaylist();

                // Reassign to service if playing
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                // Reset the UI
                activity.updateNowPlayingUi();

                // A paused session on this playlist restarts the blink, as the Paused
                // broadcast would.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() &&
                        activity.audioService.getState() == PlaybackState.Paused) {
                    // Only the timer is touched here; updateNowPlayingUi has already set the
                    // buttons from the service state.
                    if (activity.progressTimer != null) {
                        activity.progressTimer.stop();
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app303239.Radio43818.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load falls back to rebuilding the list from the resource arrays through the
            // manager's EXPAND action.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app303239.Radio43818.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean updateService = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode shuffleMode = activity.getPlaylistMode();

            Playlist playlist = Radio43818_PlaylistManager.getPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                syncPlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // This runs even when the manager returned no playlist, so the refresh indicator does
            // not stay up after an expansion result.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app303239.Radio43818.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Ignore
        } else if ("com.mivorio.dev315366.app303239.Radio43818.PlaylistManager.broadcast.ERROR".equals(action)) {
            String res = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS");
            if (res != null) {
                // The STATUS extra must name a PlaylistStatus constant. Only ERROR_EXPANDING has
                // an effect, which is to clear the refresh progress.
                PlaylistStatus status = PlaylistStatus.valueOf(res);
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

    /**
     * Does nothing when the service is unbound or toUpdate is null, and hands toUpdate straight
     * over when the service has no playlist. Both callers pass activity.playlist after setting it
     * to toUpdate, so isEqualTo compares the service's list with the new one.
     */
    private void syncPlaylist(Playlist toUpdate) {
        // Carry the current track and playback state of the service over to the new playlist,
        // then hand the playlist to the service
        if (activity.audioService != null && toUpdate != null) {
            Playlist audioSvcList = activity.audioService.getPlaylist();
            if (audioSvcList != null) {
                Playlist.prepareComparison();
                if (!audioSvcList.isEqualTo(activity.playlist)) {
                    // A list that differs and does not match belongs to another playlist;
                    // returning here leaves the service's playlist in place.
                    if (!audioSvcList.matches(toUpdate)) {
                        return;
                    }
                    // The service's index is kept when it still points at the item being played.
                    // Example: index 2 holding that same item gives index 2 on the new list. If
                    // the index is -1, or item 2 differs, the item is searched in the new list,
                    // first as an object and then by URI.
                    int index = audioSvcList.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(audioSvcList.getItem(index), activity.audioService.getCurrentItem())) {
                        // Find the item the service is playing in the new list
                        AudioItem item = activity.audioService.getCurrentItem();
                        if (item != null) {
                            index = toUpdate.indexOf(item);
                            if (index == -1) {
                                index = toUpdate.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that is still -1 or out of range leaves the new list's own current
                    // index.
                    if (toUpdate.isValidIndex(index)) {
                        toUpdate.setCurrentIndex(index);
                    }
                }
                // The state is copied even when the lists are equal, so the new list reports the
                // service's playback state.
                toUpdate.setPlaybackState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(toUpdate);
            activity.audioService.refresh();
        }
    }
}
