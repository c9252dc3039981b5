/*
 * Handles binding to the audio service. It stores the service on the activity, refreshes the
 * playback controls and reconciles the activity's playlist with the service's playlist. A service
 * without a playlist receives the activity's playlist. When the two playlists match, the activity
 * and its adapter take the service's instance instead. A pending needsRefresh then starts track 0,
 * and a disconnect only clears serviceBound.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection
    implements ServiceConnection
{

    final Radio43794 radio;

    AudioServiceConnection(Radio43794 radio43794)
    {
        radio = radio43794;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        // When the service is reattached to this playlist while it is paused, the progress timer
        // is stopped.
        if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.progressTimer.stop();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // An empty service playlist counts as none. A different non-empty playlist is left in
            // the service untouched.
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                AudioService audioservice = radio.audioService;
                Radio43794 radio43794_1 = radio;
                audioservice.setRepeatMode(RepeatMode.OFF);
            } else
            if(radio.playlist.matches(playlist))
            {
                // After this step the activity, the service and the adapter all refer to one
                // playlist object.
                radio.playlist = playlist;
                radio.audioService.refresh();
                AudioService audioservice1 = radio.audioService;
                Radio43794 radio43794_2 = radio;
                audioservice1.setRepeatMode(RepeatMode.OFF);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // This runs whichever branch was taken above, and the flag is cleared after playTrack
            // so the start happens only once.
            if(radio.needsRefresh)
            {
                radio.playTrack(0);
                radio.needsRefresh = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }
}
