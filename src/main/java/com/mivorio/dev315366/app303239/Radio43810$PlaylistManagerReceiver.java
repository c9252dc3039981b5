/*
 * Reacts to the playlist manager's broadcasts on behalf of the list activity. A loaded or expanded
 * playlist replaces the activity's playlist and is handed to the audio service, a failed load
 * starts an expansion, and an expansion error hides the refresh spinner. The loaded and expanded
 * branches share one reconciliation step: when the service already holds a matching playlist, its
 * current track is found again in the new one, by item or by URI, so playback stays on the same
 * track. Only the loaded branch also saves the playlist and refreshes the playback controls, and
 * only the expanded branch hides the refresh progress. The new playlist is read from the manager's
 * static current playlist, not from the intent.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43810$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio43810 activity;

    public Radio43810$PlaylistManagerReceiver(final Radio43810 radio43810) {
        activity = radio43810;
    }

    /**
     * Each action is compared against the fixed manager broadcast names. An action matching none
     * of them is ignored.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        boolean samePlaylist;
        RepeatMode repeatMode;
        PlaylistMode playlistMode;
        final String action = intent.getAction();
        if ("com.mivorio.dev315366.app303239.Radio43810.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // samePlaylist stays false without a service. With a service it is true when the
            // service holds no playlist, or holds one matching the activity's previous playlist;
            // this is checked before activity.playlist is replaced.
            samePlaylist = false;
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() != null) {
                    samePlaylist = activity.audioService.getPlaylist().matches(activity.playlist);
                } else {
                    samePlaylist = true;
                }
            }

            // Repeat is reset to OFF, while the shuffle mode is carried over. getPlaylistMode is
            // read before the playlist is replaced, so it still reflects the old playlist or the
            // service.
            repeatMode = RepeatMode.OFF;
            playlistMode = activity.getPlaylistMode();

            // A null result from the manager leaves the activity, the list and the service
            // untouched.
            final Playlist loadedPlaylist = Radio43810_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                Playlist targetPlaylist = activity.playlist;
                if (activity.audioService != null && targetPlaylist != null) {
                    final Playlist oldPlaylist = activity.audioService.getPlaylist();
                    if (oldPlaylist != null) {
                        // The comparison setup is called right before isEqualTo; keep that order
                        // if the comparison changes.
                        Playlist.prepareComparison();
                        // A playlist that is equal to the service's needs no index fix-up and only
                        // gets its playback state copied below.
                        if (!oldPlaylist.isEqualTo(activity.playlist)) {
                            if (oldPlaylist.matches(targetPlaylist)) {
                                // The old current index is kept if it still names the item the
                                // service is playing. Otherwise the playing item is looked up in
                                // the new playlist, first as an item and then by URI, giving -1
                                // when neither finds it or nothing is playing. Example: old index
                                // 3 no longer names the playing track, and the new list holds that
                                // track at 5, so the index becomes 5.
                                int trackIndex = oldPlaylist.getCurrentIndex();
                                if (trackIndex == -1 || !AudioItem.isSameItem(oldPlaylist.getItem(trackIndex), activity.audioService.getCurrentItem())) {
                                    AudioItem oldAudioItem = activity.audioService.getCurrentItem();
                                    if (oldAudioItem != null) {
                                        trackIndex = targetPlaylist.indexOf(oldAudioItem);
                                        if (trackIndex == -1)
                                            trackIndex = targetPlaylist.indexOfUri(oldAudioItem.getUri());
                                    } else {
                                        trackIndex = -1;
                                    }
                                }
                                // An index of -1 or one out of range leaves the new playlist's own
                                // current index unchanged.
                                if (targetPlaylist.isValidIndex(trackIndex))
                                    targetPlaylist.setCurrentIndex(trackIndex);
                            } else {
                                // A playlist that does not match the service's is not pushed to
                                // the service here, so another list's playback is not replaced.
                                targetPlaylist = null;
                            }
                        }

                        // Copies the service's playback state into the new playlist so that the
                        // rows show the right state.
                        if (targetPlaylist != null) {
                            final PlaybackState state = activity.audioService.getState();
                            targetPlaylist.setPlaybackState(state);
                        }
                    }
                }
                // Also reached when the service had no playlist, which installs the new one
                // without any reconciliation.
                if (activity.audioService != null && targetPlaylist != null) {
                    activity.audioService.setPlaylist(targetPlaylist);
                    activity.audioService.refresh();
                }

                activity.refreshList(activity.getListView());
                activity.savePlaylist();

                // When the service was on this screen's playlist or had none, the new playlist is
                // pushed again. samePlaylist can be true only if audioService was non-null at the
                // start of this branch.
                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                // After the swap the controls are refreshed, and the position timer is stopped if
                // the service is paused on this playlist, since updatePlaybackUi never stops it.
                activity.updatePlaybackUi();
                if (activity.audioService != null) {
                    if (activity.isPlayingThisPlaylist()) {
                        if (activity.audioService.getState() == PlaybackState.Paused) {
                            if (activity.positionUpdater != null) {
                                activity.positionUpdater.stop();
                            }
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app303239.Radio43810.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // With no saved playlist to load, the activity asks the manager to expand the tracks
            // from resources and shows the refresh spinner.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app303239.Radio43810.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same reconciliation as the loaded branch, but without saving the playlist or
            // refreshing the playback controls.
            samePlaylist = false;
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() != null) {
                    samePlaylist = activity.audioService.getPlaylist().matches(activity.playlist);
                } else {
                    samePlaylist = true;
                }
            }

            repeatMode = RepeatMode.OFF;
            playlistMode = activity.getPlaylistMode();

            final Playlist loadedPlaylist = Radio43810_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                Playlist targetPlaylist = activity.playlist;
                if (activity.audioService != null && targetPlaylist != null) {
                    final Playlist oldPlaylist = activity.audioService.getPlaylist();
                    if (oldPlaylist != null) {
                        Playlist.prepareComparison();
                        if (!oldPlaylist.isEqualTo(activity.playlist)) {
                            if (oldPlaylist.matches(targetPlaylist)) {
                                int trackIndex = oldPlaylist.getCurrentIndex();
                                if (trackIndex == -1 || !AudioItem.isSameItem(oldPlaylist.getItem(trackIndex), activity.audioService.getCurrentItem())) {
                                    AudioItem oldAudioItem = activity.audioService.getCurrentItem();
                                    if (oldAudioItem != null) {
                                        trackIndex = targetPlaylist.indexOf(oldAudioItem);
                                        if (trackIndex == -1)
                                            trackIndex = targetPlaylist.indexOfUri(oldAudioItem.getUri());
                                    } else {
                                        trackIndex = -1;
                                    }
                                }
                                if (targetPlaylist.isValidIndex(trackIndex))
                                    targetPlaylist.setCurrentIndex(trackIndex);
                            } else {
                                targetPlaylist = null;
                            }
                        }

                        if (targetPlaylist != null) {
                            final PlaybackState state = activity.audioService.getState();
                            targetPlaylist.setPlaybackState(state);
                        }
                    }
                }
                if (activity.audioService != null && targetPlaylist != null) {
                    activity.audioService.setPlaylist(targetPlaylist);
                    activity.audioService.refresh();
                }

                activity.refreshList(activity.getListView());

                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // Runs even when the manager has no current playlist, so the spinner started by
            // expandPlaylist is cleared in either case.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app303239.Radio43810.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.mivorio.dev315366.app303239.Radio43810.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            // The status name is parsed the same way as the audio state. An unknown name ends
            // handling, and only ERROR_EXPANDING has an effect, which is hiding the refresh
            // spinner.
            String state = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS");
            // If this intent does not contain information about the status, we are done.
            if (state != null) {
                final PlaylistStatus status;
                try {
                    status = PlaylistStatus.valueOf(state);
                } catch (IllegalArgumentException e) {
                    return;
                }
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
