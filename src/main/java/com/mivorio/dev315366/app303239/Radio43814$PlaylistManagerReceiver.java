/*
 * Reacts to the playlist manager's broadcasts for this activity. A loaded or expanded playlist is
 * taken from the manager's static holder, given repeat mode OFF and the current playlist mode,
 * passed to the audio service and shown in the list. A failed load falls back to expanding the
 * playlist from resources, and an expansion error only hides the refresh spinner. Loaded playlists
 * are sent for saving at once through savePlaylist; expanded ones are not saved again here.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43814$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio43814 activity;
	
	public Radio43814$PlaylistManagerReceiver(Radio43814 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev315366.app303239.Radio43814.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// True only when the service is bound and its playlist is either absent or matches the
			// activity's current playlist. An unbound service gives false, which also keeps the
			// setPlaylist call below from running on a null service.
			boolean isThisPlaylist = true;
			if (activity.audioService != null) {
				Playlist audioPlaylist = activity.audioService.getPlaylist();
				if (audioPlaylist == null || audioPlaylist.matches(activity.playlist)) {
					isThisPlaylist = true;
				} else {
					isThisPlaylist = false;
				}
			} else {
				isThisPlaylist = false;
			}
			// Repeat is forced to OFF on every load, while the playlist mode is carried over from
			// the activity's current playlist, or from the service, or defaults to SEQUENTIAL.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// The manager publishes its result through a static getter, not through intent extras.
			// A null result leaves the activity's playlist and list unchanged.
			Playlist loaded = Radio43814_PlaylistManager.getPlaylist();
			if (loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// syncServicePlaylist may already hand the new playlist to the service, carrying
				// over the current track; the isThisPlaylist branch below then sets it again and
				// refreshes the service.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.savePlaylist();
				if (isThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updatePlaybackState();
				// After a load, the timer is stopped if this playlist is paused, because
				// updatePlaybackState never stops it.
				if (activity.audioService != null &&
						activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.playbackTimer != null) {
						activity.playbackTimer.stop();
					}
				}
			}
		} else if ("com.mivorio.dev315366.app303239.Radio43814.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be loaded, so it is rebuilt from the resource arrays; the
			// answer comes back as PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev315366.app303239.Radio43814.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isThisPlaylist = true;
			if (activity.audioService != null) {
				Playlist audioPlaylist = activity.audioService.getPlaylist();
				if (audioPlaylist == null || audioPlaylist.matches(activity.playlist)) {
					isThisPlaylist = true;
				} else {
					isThisPlaylist = false;
				}
			} else {
				isThisPlaylist = false;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist expanded = Radio43814_PlaylistManager.getPlaylist();
			if (expanded != null) {
				activity.playlist = expanded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				if (isThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden whether or not the manager returned a playlist.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev315366.app303239.Radio43814.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev315366.app303239.Radio43814.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS");
			if (status != null) {
				// STATUS must name a PlaylistStatus constant or valueOf throws; of all statuses,
				// only ERROR_EXPANDING has any effect.
				PlaylistStatus ps = PlaylistStatus.valueOf(status);
				switch (ps) {
					case ERROR_EXPANDING: {
						activity.hideRefreshProgress();
						break;
					}
					default:
						break;
				}
			}
		}
	};
}
