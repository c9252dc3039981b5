/*
 * Reacts to the playlist manager service's broadcasts by installing the loaded or expanded
 * playlist in the Radio43811 activity and handing it to the audio service. LOADED and EXPANDED
 * both take the playlist from the manager's static current playlist, force repeat off, reapply the
 * activity's playlist mode and refresh the list. When the service had no playlist or a matching
 * one, the new playlist also becomes the service's playlist. LOADED additionally saves and
 * refreshes the playback controls, while EXPANDED hides the refresh spinner. NOT_LOADED falls back
 * to expanding from the resource arrays, and an ERROR of kind ERROR_EXPANDING hides the spinner.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts sent by the {@link Radio43811_PlaylistManager}
 */
public class Radio43811$PlaylistManagerReceiver extends BroadcastReceiver {
	// A reference to the Radio43811
	final Radio43811 radio;

	/**
	 * @param receivingActivity The Radio43811
	 */
	public Radio43811$PlaylistManagerReceiver(Radio43811 receivingActivity) {
		super();

		radio = receivingActivity;
	}

	/**
	 * @see BroadcastReceiver#onReceive
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app303239.Radio43811.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean setPlaylist = false;
			// setPlaylist is decided before radio.playlist is replaced, so the service's playlist
			// is compared with the old activity playlist. A service with no playlist counts as a
			// match.
			if (radio.audioService != null) {
				if ((radio.audioService.getPlaylist() == null)
						|| radio.audioService.getPlaylist()
								.matches(radio.playlist)) {
					setPlaylist = true;
				}
			}

			// Update the playlist settings
			RepeatMode repeatMode = RepeatMode.OFF;
			// This is read before the playlist is replaced, so getPlaylistMode returns the old
			// playlist's mode (or the service's or the saved mode when there was none), and that
			// mode carries over to the new playlist.
			PlaylistMode playlistMode = radio.getPlaylistMode();

			Playlist playlistInner = Radio43811_PlaylistManager
					.getCurrentPlaylist();
			// A null current playlist leaves the activity and the service untouched.
			if (playlistInner != null) {
				radio.playlist = playlistInner;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				radio.updateServicePlaylist(radio.playlist);
				// refreshListAdapter may also auto-play track 0 when the activity's
				// needsListRefresh flag is set.
				radio.refreshListAdapter(radio.getListView());
				radio.savePlaylist();

				if (setPlaylist) {
					// audioService cannot be null here, because setPlaylist only becomes true when
					// it was non-null.
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}

				radio.updatePlaybackUi();
				if (radio.audioService != null) {
					if (radio.isPlayingCurrentPlaylist()
							&& (radio.audioService.getState() == PlaybackState.Paused)) {
						// updatePlaybackUi does not touch serviceTimer, so a paused playback of
						// this playlist stops the timer here.
						if (radio.serviceTimer != null) {
							radio.serviceTimer.stop();
						}
					}
				}
			}
		} else if ("com.mivorio.dev315366.app303239.Radio43811.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// The saved playlist could not be loaded, so it is rebuilt from the resource arrays;
			// that request ends in an EXPANDED or ERROR broadcast.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev315366.app303239.Radio43811.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean setPlaylist = false;
			if (radio.audioService != null) {
				if ((radio.audioService.getPlaylist() == null)
						|| radio.audioService.getPlaylist()
								.matches(radio.playlist)) {
					setPlaylist = true;
				}
			}

			// Update the playlist settings
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();

			Playlist playlistInner = Radio43811_PlaylistManager.getCurrentPlaylist();
			if (playlistInner != null) {
				radio.playlist = playlistInner;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				radio.updateServicePlaylist(radio.playlist);
				radio.refreshListAdapter(radio.getListView());

				if (setPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
			}

			// This runs even when no playlist was available, so the spinner started by
			// expandPlaylist is cleared in either case.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev315366.app303239.Radio43811.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved
		} else if ("com.mivorio.dev315366.app303239.Radio43811.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws IllegalArgumentException if the STATUS extra is not a
				// PlaylistStatus name.
				PlaylistStatus errorStatus = PlaylistStatus.valueOf(status);
				switch (errorStatus) {
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
