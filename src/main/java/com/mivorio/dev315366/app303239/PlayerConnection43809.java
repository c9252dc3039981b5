/*
 * Connects Radio43809 to the playback service with the same steps as the Radio43795 connection. It
 * stores the AudioService, sets serviceBound and refreshes the UI, and starts blinking when the
 * service is paused on this playlist. It then gives an empty service the activity's playlist, or
 * adopts a matching service playlist and hands it to the adapter. Disconnect only clears
 * serviceBound.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection43809 implements ServiceConnection {
    final com.mivorio.dev315366.app303239.Radio43809 radio;

    PlayerConnection43809(com.mivorio.dev315366.app303239.Radio43809 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = ((AudioService) ((ServiceBinder) service).getService());
        radio.serviceBound = true;
        Radio43809.isTimeEnabled();
        radio.updatePlaybackUi();
        if ((radio.audioService != null) && (radio.isPlayingThisPlaylist()) && (radio.audioService.getState() == com.mivorio.dev315366.app303239.PlaybackState.Paused)) {
            Radio43809.startBlinking(radio);
        }
        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // Null or empty both count as no playlist on the service side. A non-empty one that
            // doesn't match is kept, and the activity's own list stays separate.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(Radio43809.defaultRepeatMode());
            } else if (radio.playlist.matches(servicePlaylist)) {
                radio.playlist = (servicePlaylist);
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(Radio43809.defaultRepeatMode());
                Radio43809.defaultRepeatMode();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Radio43809.defaultRepeatMode();
            // The reload runs only when the activity has a playlist and the service is connected,
            // because it sits inside that check.
            if (radio.needsReload) {
                Radio43809.playFirstTrack(radio);
                Radio43809.clearNeedsReload(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = (false);
    }
}
