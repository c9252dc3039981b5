/*
 * Binds the activity to the playback service and reconciles playlists once the service connects.
 * On connect it stores the service, marks it connected, refreshes the now-playing view, and stops
 * the controls if the service is paused on this playlist. It then adopts the service's playlist if
 * that playlist matches the local one, or gives the local playlist to an empty service. Both paths
 * refresh the service and turn repeat off. Last, it starts track 0 if a sync is pending.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class PlayerServiceConnection43791 implements ServiceConnection {
    private final Radio43791 radio;
    
    PlayerServiceConnection43791(Radio43791 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        radio.audioService = (AudioService)((ServiceBinder)binder).getService();
        radio.serviceConnected = true;
        
        radio.updateNowPlaying();
        
        // The controls go to their stopped state only when the service is paused on this same
        // playlist.
        if(radio.audioService != null && radio.isServicePlayingPlaylist()) {
            if(radio.audioService.getState() == PlaybackState.Paused) {
                radio.controlsHelper.stop();
            }
        }
        
        // When either the local playlist or the service is null, nothing is reconciled and
        // needsPlaylistSync stays set.
        if(radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            
            if(servicePlaylist != null && servicePlaylist.size() != 0) {
                // Adopt the service's playlist when it matches the local one
                if(radio.playlist.matches(servicePlaylist)) {
                    radio.playlist = servicePlaylist;
                    radio.audioService.refresh();
                    radio.audioService.setRepeatMode(RepeatMode.OFF);
                    
                    // The list is pointed at the adopted playlist; a null adapter is skipped.
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if(adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // The service has no playlist yet, so hand it the local one
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            }
            
            // Runs after either branch when a sync is pending, starting track 0 and clearing the
            // flag.
            if(radio.needsPlaylistSync) {
                radio.playTrack(0);
                radio.needsPlaylistSync = false;
            }
        }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName className) {
        radio.serviceConnected = false;
    }
}
