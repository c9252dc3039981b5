package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, keeps the audio service and reconciles this activity's playlist with the one the
 * service already holds.
 */
final class AudioServiceConnection6 implements ServiceConnection {
    final Radio43824 radio;

    AudioServiceConnection6(Radio43824 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Cast the IBinder and get the AudioService instance
        ServiceBinder binder = (ServiceBinder) service;
        this.radio.audioService = (AudioService)binder.getService();
        this.radio.serviceConnected = true;

        this.radio.updateNowPlaying();

        // A paused session on this activity's playlist blinks its time after reconnecting.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() &&
                this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.progressUpdater.stop();
        }
        
        // Set the initial state of the playlist
        if (this.radio.playlist != null && this.radio.audioService != null) {
            final Playlist playlist = this.radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by ours, which the service
            // takes up; the repeat mode is set after that.
            if (playlist == null || playlist.size() == 0) {
                // Hand our playlist to the service
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();

                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
            }
            else {
                // When the playlists match, the activity takes the service's playlist, the service
                // takes it up and the adapter is updated. Other playlists are left as they are.
                if (this.radio.playlist.matches(playlist)) {
                    this.radio.playlist = playlist;
                    this.radio.audioService.refresh();

                    this.radio.audioService.setRepeatMode(RepeatMode.OFF);

                    final PlaylistAdapter adapter =
                            (PlaylistAdapter)this.radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }

            // The pending sync runs only after the playlist is settled, and then the
            // flag is cleared.
            if (this.radio.pendingPlaylistSync) {
                this.radio.playTrack(0);
                this.radio.pendingPlaylistSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.radio.serviceConnected = false;            
    }
};
