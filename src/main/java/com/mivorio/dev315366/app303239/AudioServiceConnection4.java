/*
 * Links Radio43813 to the bound audio service. It stores the service, refreshes the playback
 * display and reconciles the screen's playlist with the one the service holds. When a list refresh
 * is pending, it starts the first track. Disconnection only clears the bound flag.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4
    implements ServiceConnection
{

    AudioServiceConnection4(Radio43813 radio)
    {
        this.radio = radio;
    }

    final Radio43813 radio;

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.refreshPlaybackState();
        // A paused service that is playing this same playlist has no moving position, so the
        // progress ticker is stopped.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.stopProgressTicker();
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // An empty service takes the screen's playlist. A matching non-empty one replaces the
            // screen's copy, so both refer to the same object. A different non-empty playlist
            // matches neither branch and is left alone.
            if (playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else
            if (radio.playlist.matches(playlist))
            {
                radio.playlist = playlist;
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
                PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }
            if (radio.needsListRefresh)
            {
                radio.playTrack(0);
                // The flag is cleared after playTrack(0), so a later reconnect does not start from
                // the first track again.
                radio.needsListRefresh = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }
}
