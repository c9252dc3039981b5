/*
 * Hooks Radio43795 to the playback service. On connect it stores the AudioService from the binder,
 * sets serviceConnected and refreshes the playback UI, then reconciles playlists. An empty service
 * playlist receives the activity's playlist. A matching one replaces the activity's own, so both
 * share one object. When pendingServiceSync is set, two more activity calls follow. Disconnect
 * only clears serviceConnected and leaves audioService assigned.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection implements ServiceConnection {
    final com.mivorio.dev315366.app303239.Radio43795 radio;

    PlayerConnection(com.mivorio.dev315366.app303239.Radio43795 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name,
                                         IBinder service) {
        radio.audioService = ((com.mivorio.dev315366.app303239.AudioService) ((com.mivorio.dev315366.app303239.ServiceBinder) service)
                .getService());
        radio.serviceConnected = (true);
        com.mivorio.dev315366.app303239.Radio43795.access$3700();
        radio.updatePlaybackUi();
        if ((radio.audioService != null) && (radio.isServicePlayingPlaylist()) && (radio.audioService.getState() == com.mivorio.dev315366.app303239.PlaybackState.Paused)) {
            com.mivorio.dev315366.app303239.Radio43795.access$6300(radio);
        }
        if ((radio.playlist != null) && (radio.audioService != null)) {
            com.mivorio.dev315366.app303239.Playlist servicePlaylist = radio.audioService.getPlaylist();
            // Null and empty are treated alike. The activity's list is pushed to the service and
            // refreshed, with the mode taken from access$4400.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setPlaybackMode(com.mivorio.dev315366.app303239.Radio43795.access$4400());
            } else if (radio.playlist
                    .matches(servicePlaylist)) {
                // On a match the service's instance is adopted and given to the adapter, so the
                // activity, the adapter and the service hold one Playlist object. A non-empty
                // playlist that doesn't match is left untouched on both sides.
                radio.playlist = (servicePlaylist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setPlaybackMode(com.mivorio.dev315366.app303239.Radio43795.access$4400());
                com.mivorio.dev315366.app303239.Radio43795.access$4400();
                com.mivorio.dev315366.app303239.PlaylistAdapter adapter =
                        (com.mivorio.dev315366.app303239.PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            com.mivorio.dev315366.app303239.Radio43795.access$4400();
            // This follow-up runs only when a playlist exists and the service is connected,
            // because it sits inside that check.
            if (radio.pendingServiceSync) {
                com.mivorio.dev315366.app303239.Radio43795.access$6900(radio);
                com.mivorio.dev315366.app303239.Radio43795.access$7000(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceConnected = (false);
    }
}
