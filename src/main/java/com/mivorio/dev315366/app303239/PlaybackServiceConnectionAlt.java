/*
 * Connects Radio43793 to the playback service and aligns their playlists. On connect it stores the
 * service, updates progress, and stops the progress timer if the service is paused on this
 * activity's playlist. It then reconciles the playlists, calling refresh and setting repeat off
 * whenever the service's playlist is set or adopted. A pending sync then plays track 0 once.
 * Disconnect only clears serviceBound.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt implements ServiceConnection {

    final Radio43793 radio;

    PlaybackServiceConnectionAlt(Radio43793 radio) {
        this.radio = radio;
        return;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioService = ((AudioService) ((ServiceBinder) binder).getService());
        this.radio.serviceBound = true;
        this.radio.updateProgress();
        // The progress timer is stopped only when the service is paused on this activity's
        // playlist; any other state leaves it as it was.
        if ((this.radio.audioService != null) && ((this.radio.isPlayingHere()) && (this.radio.audioService.getState() == PlaybackState.Paused))) {
            this.radio.progressTimer.stop();
        }
        if ((this.radio.playlist != null) && (this.radio.audioService != null)) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // A missing or empty service playlist is given the activity's playlist, which it
            // takes up.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                // Repeat is turned off in both reconciling branches, so after a connect that
                // changes playlists the service never keeps an earlier repeat mode.
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else {
                // When the two playlists match, the service's playlist wins: the activity and its
                // adapter switch to it.
                if (this.radio.playlist.matches(servicePlaylist)) {
                    // If the playlists don't match, this branch changes nothing on either side.
                    this.radio.playlist = servicePlaylist;
                    this.radio.audioService.refresh();
                    this.radio.audioService.setRepeatMode(RepeatMode.OFF);
                    PlaylistAdapter adapter = ((PlaylistAdapter) this.radio.getListAdapter());
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            // syncPending is cleared right after playTrack(0), so a later reconnect does not start
            // from the first track again.
            if (this.radio.syncPending) {
                this.radio.playTrack(0);
                this.radio.syncPending = false;
            }
        }
        return;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
        return;
    }
}
