/*
 * Connects a Radio43821 to the bound AudioService and syncs playlists. On connect it stores the
 * service, marks it connected, updates the now-playing view, and stops the ticker for a paused
 * playlist. If the service already holds a non-empty playlist that matches ours, ours is replaced
 * by it; if the service's playlist is null or empty, ours is handed over. A non-empty playlist
 * that does not match is left alone.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryPlaybackConnection implements ServiceConnection {
    final Radio43821 radio;

    SecondaryPlaybackConnection(Radio43821 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.radio.audioServiceConnected = true;
        this.radio.updateNowPlaying();
        // A playlist left paused starts the time view blinking.
        if(this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.stopTicker();
        }

        if(this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            if(servicePlaylist != null && servicePlaylist.size() != 0) {
                // The service already holds a playlist; adopt it if it matches ours.
                if(this.radio.playlist.matches(servicePlaylist)) {
                    // After the swap, the activity field and the adapter both point at the
                    // service's own Playlist instance.
                    this.radio.playlist = servicePlaylist;
                    this.radio.audioService.refresh();
                    this.radio.audioService.setRepeatMode(RepeatMode.OFF);
                    PlaylistAdapter listAdapter = (PlaylistAdapter)this.radio.getListAdapter();
                    if(listAdapter != null) {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
            }

            // The pending start runs after either branch, even when a non-matching service
            // playlist was left in place, and the flag is cleared so it fires once.
            if(this.radio.refreshPending) {
                this.radio.playTrack(0);
                this.radio.refreshPending = false;
            }
        }

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.radio.audioServiceConnected = false;
    }
}
