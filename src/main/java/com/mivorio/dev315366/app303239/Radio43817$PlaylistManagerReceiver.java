/*
 * Reacts to playlist-manager broadcasts by installing the manager's shared playlist in the radio
 * activity, refreshing its list and keeping the audio service in step. The playlist is not carried
 * in the intent: it is read from Radio43817_PlaylistManager's static getPlaylist, which the
 * activity's expandPlaylist and savePlaylist fill before they start the manager. A successful load
 * adopts, saves and redisplays the playlist; a not-loaded result starts an expansion; a finished
 * expansion adopts the playlist and hides the refresh spinner; an expansion error only hides the
 * spinner.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43817$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio43817 radio;

    public Radio43817$PlaylistManagerReceiver(Radio43817 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String actionName = intent.getAction();

        if ("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(actionName)) {

            // Sync the audio service only if it has no playlist or is playing this one.
            boolean needsAudioSync = radio.audioService != null
                    && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));

            // Settings applied to the loaded playlist.
            RepeatMode repeat = RepeatMode.OFF;
            // Repeat is forced off for the loaded list, while shuffle comes from getPlaylistMode:
            // the activity's current playlist, else the service's mode, else SEQUENTIAL.
            PlaylistMode shuffle = radio.getPlaylistMode();

            Playlist masterPlaylist = Radio43817_PlaylistManager.getPlaylist();
            if (masterPlaylist != null) {

                // radio.playlist is replaced only after needsAudioSync was computed, so that
                // decision compares the service's list with the playlist the activity showed
                // before this broadcast.
                radio.playlist = masterPlaylist;
                radio.playlist.setRepeatMode(repeat);
                radio.playlist.setPlaylistMode(shuffle);

                // Carries the service's current index and playback state into the new list and
                // hands it to the service, unless the service is busy with an unrelated playlist.
                radio.migratePlaylistState(radio.playlist);

                // Populate the list if it hasn't happened yet

                radio.populateList(radio.getListView());

                // Persist the updated playlist

                radio.savePlaylist();

                // needsAudioSync is false when the service holds some other playlist, and that
                // playlist is then left in the service.
                if (needsAudioSync) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }

                // Reflect any changes to the audio service that occurred while this activity
                // was not on the screen.

                radio.refreshPlaybackUi();

                // refreshPlaybackUi only sets text and buttons, so a paused service needs this
                // call to put the time display back into its paused state.
                if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
                    radio.startBlinkingTime();
                }
            }

        }
        else {
            if ("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(actionName)) {
                // Falls back to expandPlaylist, which starts an expand request and shows the
                // refresh spinner.
                radio.expandPlaylist();
            }
            else {
                if ("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(actionName)) {

                    // Computed before radio.playlist is replaced, for the same reason as in the
                    // load branch.
                    boolean needsSync = radio.audioService != null
                            && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));

                    // Settings applied to the expanded playlist.

                    RepeatMode repeat = RepeatMode.OFF;
                    PlaylistMode shuffle = radio.getPlaylistMode();

                    Playlist masterPlaylist = Radio43817_PlaylistManager.getPlaylist();
                    if (masterPlaylist != null) {

                        radio.playlist = masterPlaylist;
                        radio.playlist.setRepeatMode(repeat);
                        radio.playlist.setPlaylistMode(shuffle);

                        radio.migratePlaylistState(radio.playlist);

                        // Populate the list if it hasn't happened yet

                        radio.populateList(radio.getListView());

                        // Unlike the load path, there is no savePlaylist call here; the expand
                        // request already asked the manager to save after expanding.
                        if (needsSync) {
                            radio.audioService.setPlaylist(radio.playlist);
                            radio.audioService.refresh();
                        }
                    }
                    // The spinner is hidden even when the manager returned no playlist, so the
                    // refresh action never stays stuck.
                    radio.hideProgress();
                }
                else {
                    if ("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(actionName)) {
                    }
                    else {
                        if ("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager.broadcast.ERROR".equals(actionName)) {
                            String statusString = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS");
                            if (statusString != null) {
                                // valueOf throws for a STATUS string that is not a PlaylistStatus
                                // constant name.
                                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                                switch (status) {
                                    // Only an expansion error clears the spinner that
                                    // expandPlaylist showed; any other status leaves the UI
                                    // unchanged.
                                    case ERROR_EXPANDING:
                                        radio.hideProgress();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
