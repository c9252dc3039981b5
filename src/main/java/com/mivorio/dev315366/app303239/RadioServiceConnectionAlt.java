package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links the activity to AudioService and reconciles the two playlists when the binding arrives.
 */
final class RadioServiceConnectionAlt implements ServiceConnection {
    final Radio43815 radio;
    
    RadioServiceConnectionAlt(final Radio43815 radio) {
    	this.radio = radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
    	radio.audioService = (AudioService) ((ServiceBinder) service).getService();
    	radio.bound = true;
    	
    	radio.updatePlaybackState();
    	
    	// Restore paused UI state
    	if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
    		if (radio.audioService.getState() == PlaybackState.Paused) {
    			radio.setUiPauseState();
    		}
    	}
    	
    	// Sync playlist data between activity and service
    	if (radio.playlist != null && radio.audioService != null) {
    		final Playlist servicePlaylist = radio.audioService.getPlaylist();
    		
    		// A null or empty service playlist counts as having none, so the activity's playlist
    		// is given to the service instead.
    		if (servicePlaylist != null && servicePlaylist.size() != 0) {
    			// Replace with service's playlist only if newer
    			if (radio.playlist.isOlderThan(servicePlaylist)) {
		    		radio.playlist = servicePlaylist;
		    		radio.audioService.refreshPlaylist();
		    		// Both branches refresh and set the item lifetime after the playlist changes
		    		// hands.
		    		radio.audioService.setItemLifetime(Radio43815.AUDIO_ITEM_LIFETIME_SEC);
		    		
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
    			radio.audioService.refreshPlaylist();
    			radio.audioService.setItemLifetime(Radio43815.AUDIO_ITEM_LIFETIME_SEC);
    		}
    		
    		// Finish a pending sync
    		if (radio.pendingListRefresh) {
    			radio.clearPendingListRefresh();
    			radio.finishSynchronizePlaylist();
    		}
    	}
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
    	// Only the flag is reset; audioService keeps its last reference.
    	radio.bound = false;
    }
}
