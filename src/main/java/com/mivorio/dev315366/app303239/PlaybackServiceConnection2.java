/*
 * Binds a Radio43828 screen to the playback service and reconciles the two playlists on connect.
 * The service reference and bound flag are stored first, then the now-playing display is
 * refreshed. If the service holds no usable playlist it receives the screen's; if the two match,
 * the screen adopts the service's instance. A pending reload is handled last.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
    final Radio43828 radio;

    PlaybackServiceConnection2(Radio43828 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName service, IBinder binder) {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        Radio43828.isSeekBarEnabled();
        radio.updateNowPlaying();
        // The progress timer is stopped only when the service is paused on this screen's own
        // playlist.
        if (radio.audioService != null &&
            radio.isPlayingThisPlaylist() &&
            radio.audioService.getState() == PlaybackState.Paused) {
            Radio43828.stopProgressTimer(radio);
        }
        // With no screen playlist the whole reconciliation, reload included, is skipped.
        if (radio.playlist != null && radio.audioService != null) {
            Playlist serviceList = radio.audioService.getPlaylist();
            // A null list and an empty list are handled the same; if the service list is non-empty
            // and does not match, neither branch runs and each side keeps its own playlist.
            if (serviceList == null || serviceList.size() == 0) {
                // the service has no usable playlist, so hand it ours
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(Radio43828.getDefaultRepeatMode());
            }
            else if (radio.playlist.matches(serviceList)) {
                // Taking the service's instance lets the screen and the service share one Playlist
                // object, and the adapter is pointed at it too.
                radio.playlist = serviceList;
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(Radio43828.getDefaultRepeatMode());
                Radio43828.getDefaultRepeatMode();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            Radio43828.getDefaultRepeatMode();

            // The reload runs after the handoff, so playFirstTrack sees the reconciled playlist,
            // and the flag is cleared right after.
            if (radio.pendingReload) {
                Radio43828.playFirstTrack(radio);
                Radio43828.clearPendingReload(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName service) {
        // Only the flag is reset; audioService keeps its reference.
        radio.serviceBound = false;
    }
}
