package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links the activity to AudioService and reconciles the two playlists when the binding arrives.
 */
final class RadioServiceConnection implements ServiceConnection {
    final Radio43814 radio;
    
    RadioServiceConnection(final Radio43814 radio) {
    	this.radio = radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
    	radio.audioService = (AudioService) ((ServiceBinder) service).getService();
    	radio.serviceBound = true;
    	
    	radio.updatePlaybackState();
    	
    	// Restore paused UI state
    	if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
    		if (radio.audioService.getState() == PlaybackState.Paused) {
    			radio.playbackTimer.stop();
    		}
    	}
    	
    	// Sync playlist data between activity and service
    	if (radio.playlist != null && radio.audioService != null) {
    		final Playlist servicePlaylist = radio.audioService.getPlaylist();
    		
    		// A null or empty service playlist counts as having none, so the activity's playlist
    		// is given to the service instead.
    		if (servicePlaylist != null && servicePlaylist.size() != 0) {
    			// Replace with service's playlist only if it is the same playlist
    			if (radio.playlist.matches(servicePlaylist)) {
		    		radio.playlist = servicePlaylist;
		    		radio.audioService.refresh();
		    		// Both branches refresh and turn repeat off after the playlist changes
		    		// hands.
		    		radio.audioService.setRepeatMode(RepeatMode.OFF);
		    		
		    		// Update playlist
		    		final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
		    		if (adapter != null) {
		    			adapter.setPlaylist(servicePlaylist);
		    		}
    			}
    		} else {
    			// Service doesn't have a playlist, so share the activity
    			// playlist with the service
    			radio.audioService.setPlaylist(radio.playlist);
    			radio.audioService.refresh();
    			radio.audioService.setRepeatMode(RepeatMode.OFF);
    		}
    		
    		// Finish a pending sync
    		if (radio.pendingSync) {
    			radio.playTrack(0);
    			radio.pendingSync = false;
    		}
    	}
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
    	// Only the flag is reset; audioService keeps its last reference.
    	radio.serviceBound = false;
    }
}
