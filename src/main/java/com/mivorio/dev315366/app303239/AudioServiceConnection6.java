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

        Radio43824.ensureAudioReady();

        this.radio.updateNowPlaying();

        // A paused session on this activity's playlist resumes after reconnecting.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() &&
                this.radio.audioService.getPlaybackState() == PlaybackState.Paused) {
            this.radio.resumeFromPaused();
        }
        
        // Set the initial state of the playlist
        if (this.radio.playlist != null && this.radio.audioService != null) {
            final Playlist playlist = this.radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by ours and playback starts; the
            // repeat mode is set after play.
            if (playlist == null || playlist.size() == 0) {
                // Hand our playlist to the service
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.play();

                this.radio.audioService.setRepeatMode(Radio43824.currentRepeatMode());
            }
            else {
                // When the playlists differ, the activity takes the service's playlist, restarts
                // play and updates the adapter. Matching playlists are left as they are.
                if (this.radio.playlist.differsFrom(playlist)) {
                    this.radio.playlist = playlist;
                    this.radio.audioService.play();

                    this.radio.audioService.setRepeatMode(Radio43824.currentRepeatMode() );
                    Radio43824.currentRepeatMode();

                    final PlaylistAdapter adapter =
                            (PlaylistAdapter)this.radio.getListAdapter();
                    if (adapter != null) {
                        adapter.updatePlaylist(playlist);
                    }
                }
            }

            Radio43824.currentRepeatMode();

            // The pending sync runs only after the playlist is settled; this method does not clear
            // the flag.
            if (this.radio.pendingPlaylistSync) {
                this.radio.syncPlaylistState();
                this.radio.refreshPendingPlaylist();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.radio.serviceConnected = false;            
    }
};
