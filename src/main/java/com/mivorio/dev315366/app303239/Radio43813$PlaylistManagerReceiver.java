/*
 * Handles the playlist manager's broadcasts for the activity. LOADED and EXPANDED both take the
 * playlist the manager holds statically, force repeat to OFF, keep the shuffle mode, push the list
 * into the service and redraw the screen; only LOADED also saves it back. NOT_LOADED starts an
 * expansion, whose result comes back later as EXPANDED or ERROR. An ERROR carrying status
 * ERROR_EXPANDING hides the refresh spinner, and SAVED changes nothing.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43813$PlaylistManagerReceiver
		extends BroadcastReceiver {
	final Radio43813 radio;

	public Radio43813$PlaylistManagerReceiver(final Radio43813 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app303239.Radio43813.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist field is replaced: true when the service has no
			// playlist or is playing a list that matches the old one.
			boolean isPlayingCurrentList = (radio.audioService != null)
					&& ((radio.audioService.getPlaylist() == null) || radio.audioService
							.getPlaylist().matches(radio.playlist));

			// Repeat is reset to OFF whatever REPEAT_MODE holds. getPlaylistMode runs before the
			// field is replaced, so the shuffle mode comes from the previous playlist, or from the
			// service, or defaults to SEQUENTIAL.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();

			// A null result leaves the current playlist and screen as they are.
			Playlist newPlaylist = Radio43813_PlaylistManager.getPlaylist();
			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				// syncServicePlaylist carries the service's current track and playback state over
				// to the new list.
				radio.syncServicePlaylist(radio.playlist);

				radio.refreshList(radio.getListView());
				// The freshly loaded list is written back to the playlist file right away.
				radio.savePlaylist();

				if (isPlayingCurrentList) {
					// Only when the service was idle or on this list does it get the new list
					// here, so another activity's playlist keeps playing.
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
				radio.refreshPlaybackState();
				// Paused playback should show a frozen time, so the ticker is stopped after
				// refreshPlaybackState.
				if ((radio.audioService != null) && radio.isPlayingThisPlaylist()
						&& (radio.audioService.getState() == PlaybackState.Paused)) {
					radio.stopProgressTicker();
				}
			}
		} else if ("com.mivorio.dev315366.app303239.Radio43813.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// No saved list could be used, so the list is built from the resource arrays instead.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev315366.app303239.Radio43813.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean isPlayingCurrentList = (radio.audioService != null)
					&& ((radio.audioService.getPlaylist() == null) || radio.audioService
							.getPlaylist().matches(radio.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();

			Playlist newPlaylist = Radio43813_PlaylistManager.getPlaylist();
			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);

				radio.refreshList(radio.getListView());
				if (isPlayingCurrentList) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
			}
			// The spinner shown by expandPlaylist is hidden even when the manager held no
			// playlist.
			radio.hideProgress();
		} else if ("com.mivorio.dev315366.app303239.Radio43813.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev315366.app303239.Radio43813.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws IllegalArgumentException if STATUS is not a PlaylistStatus name;
				// every status other than ERROR_EXPANDING is ignored.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					radio.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
