/*
 * Reacts to the playlist manager's broadcasts for the owning Radio43822 activity. On
 * PLAYLIST_LOADED and PLAYLIST_EXPANDED it takes the manager's current playlist, forces repeat OFF
 * and keeps the activity's shuffle mode. It then passes the playlist to the service and rebinds
 * the list. PLAYLIST_NOT_LOADED falls back to expandPlaylist, whose result later arrives here as
 * PLAYLIST_EXPANDED. Among errors, only status ERROR_EXPANDING has an effect: it hides the refresh
 * indicator.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43822$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio43822 activity;

	public Radio43822$PlaylistManagerReceiver(Radio43822 activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Maps the STATUS extra to a PlaylistStatus. A missing or unknown name gives null, and then
	 * the error branch does nothing.
	 */
	private static PlaylistStatus parseStatus(String name) {
		if (name == null) return null;
		try {
			return PlaylistStatus.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app303239.Radio43822.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// Computed before activity.playlist is replaced, so it records whether the service had
        	// no playlist or was on the old one. Only in that case is the service switched
        	// straight to the new playlist below.
        	boolean playCurrentTrack = (activity.audioService != null &&
        			(activity.audioService.getPlaylist() == null ||
        			activity.audioService.getPlaylist().matches(activity.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read while the old playlist is still in place, so the loaded playlist inherits the
            // shuffle mode the user already had.
            PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist schedulePlaylist = Radio43822_PlaylistManager.getCurrentPlaylist();
            if (schedulePlaylist != null) {
            	activity.playlist = schedulePlaylist;
            	activity.playlist.setRepeatMode(repeatMode);
            	activity.playlist.setPlaylistMode(shuffleMode);
            	activity.updateServicePlaylist(activity.playlist);

            	activity.refreshListAdapter(activity.getListView());
            	// Only the load path saves here; the expand request built by expandPlaylist
            	// already asks the manager to save after expanding.
            	activity.savePlaylist();
        		if (playCurrentTrack) {
        			// Connect the service directly to the new playlist
		        	activity.audioService.setPlaylist(activity.playlist);
		        	activity.audioService.refresh();
        		}
                activity.updateNowPlaying();
                // After a load, if the service is paused on this playlist, the time updater is
                // stopped to match the paused state.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                	if (activity.timeUpdater != null) activity.timeUpdater.stop();
                }
            }
        } else if ("com.mivorio.dev315366.app303239.Radio43822.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Playlist not loaded, so expand it
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app303239.Radio43822.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	boolean playCurrentTrack = (activity.audioService != null &&
        			(activity.audioService.getPlaylist() == null ||
        			activity.audioService.getPlaylist().matches(activity.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist schedulePlaylist = Radio43822_PlaylistManager.getCurrentPlaylist();
            if (schedulePlaylist != null) {
            	activity.playlist = schedulePlaylist;
            	activity.playlist.setRepeatMode(repeatMode);
            	activity.playlist.setPlaylistMode(shuffleMode);
            	activity.updateServicePlaylist(activity.playlist);

            	activity.refreshListAdapter(activity.getListView());
        		if (playCurrentTrack) {
        			// Connect the service directly to the new playlist
		        	activity.audioService.setPlaylist(activity.playlist);
		        	activity.audioService.refresh();
        		}
            }
            // Runs whether or not the manager returned a playlist, so the indicator started by
            // expandPlaylist is cleared even when no playlist came back.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app303239.Radio43822.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev315366.app303239.Radio43822.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS");
			PlaylistStatus status = parseStatus(statusText);
			if (status != null) {
	            switch (status) {
	                case ERROR_EXPANDING:
	                    activity.hideRefreshProgress();
	                    break;
	                default:
	                    break;
	            }
			}
        }
    }
}
