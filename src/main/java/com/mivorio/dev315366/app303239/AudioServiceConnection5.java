package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {
    final Radio43819 radio;

    AudioServiceConnection5(Radio43819 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        // Assigned first because every check below reads radio.audioService; the later null checks
        // cover a binder whose getService returns null.
        radio.audioService = (AudioService) binder.getService();
        radio.serviceBound = true;

        radio.updatePlaybackUi();

        // Blinks the time only when the service is paused on this activity's playlist.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.progressTimer.stop();
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist savedPlaylist = radio.audioService.getPlaylist();
            if (savedPlaylist == null || savedPlaylist.size() == 0) {
                // The service has no playlist yet, so hand it this one.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else {
                // Adopt the service's playlist when it holds the same items.
                if (radio.playlist.matches(savedPlaylist)) {
                    // From here the activity and the service share one Playlist instance, and the
                    // list adapter is pointed at it too; a playlist that does not match is left
                    // alone on both sides.
                    radio.playlist = savedPlaylist;

                    radio.audioService.refresh();
                    radio.audioService.setRepeatMode(RepeatMode.OFF);

                    PlaylistAdapter list = (PlaylistAdapter) radio.getListAdapter();
                    if (list != null) {
                        list.setPlaylist(savedPlaylist);
                    }
                }
            }


            // Only reached when the activity has a playlist; the flag is cleared after
            // playTrack(0) so the pending start runs once.
            if (radio.scrollToCurrentPending) {
                radio.playTrack(0);
                radio.scrollToCurrentPending = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag changes, and audioService keeps its last reference.
        radio.serviceBound = false;
    }
}
