/*
 * Applies playlist-manager broadcasts to the Radio43793 activity. For a loaded or expanded
 * playlist, it takes the manager's static current playlist, forces repeat OFF and the activity's
 * current shuffle mode, and merges in the service's selection through syncServicePlaylist. It then
 * shows the playlist in the list, and a load also saves it. A failed load starts an expansion.
 * Expansion results and expansion errors hide the refresh spinner.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43793$PlaylistManagerReceiver
		extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app303239.Radio43793.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// This is computed before the activity's playlist is replaced, so it tells whether the
			// service had no playlist or was on the old one when the broadcast arrived.
			boolean isPlayingHere =
					radio.audioService != null &&
					(radio.audioService.getPlaylist() == null ||
					radio.audioService.getPlaylist().matches(radio.playlist));
			RepeatMode repeatRequestedMode = RepeatMode.OFF;
			PlaylistMode requestedPlaylistMode = radio.currentPlaylistMode();
			// When the manager holds no playlist this returns null and the activity's playlist,
			// list and service stay as they were.
			Playlist p = Radio43793_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				radio.playlist = p;
				radio.playlist.setRepeatMode(repeatRequestedMode);
				radio.playlist.setPlaylistMode(requestedPlaylistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
				// Only the load path saves here; expandPlaylist asks the manager to save after
				// expanding instead.
				radio.savePlaylist();
				// When the service was on the old playlist, the new one is handed over again and
				// the service refreshed, after syncServicePlaylist has carried over the selection.
				if (isPlayingHere) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
				radio.updateProgress();
				// updateProgress may schedule time polling, so a service that is paused on this
				// playlist has its progress timer stopped again afterwards.
				if (radio.audioService != null && radio.isPlayingHere()
						&& radio.audioService.getState() == PlaybackState.Paused) {
					if (radio.progressTimer != null)
						radio.progressTimer.stop();
				}
			}
		} else if ("com.mivorio.dev315366.app303239.Radio43793.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// A playlist that could not be loaded is rebuilt from the resource arrays; the
			// expansion reports back later through PLAYLIST_EXPANDED or ERROR.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev315366.app303239.Radio43793.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean isPlayingHere =
					radio.audioService != null &&
					(radio.audioService.getPlaylist() == null ||
					radio.audioService.getPlaylist().matches(radio.playlist));
			RepeatMode repeatRequestedMode = RepeatMode.OFF;
			PlaylistMode requestedPlaylistMode = radio.currentPlaylistMode();
			Playlist p = Radio43793_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				radio.playlist = p;
				radio.playlist.setRepeatMode(repeatRequestedMode);
				radio.playlist.setPlaylistMode(requestedPlaylistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
				if (isPlayingHere) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			radio.hideRefreshing();
		} else if ("com.mivorio.dev315366.app303239.Radio43793.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			PlaylistStatus status;
			String statusString = intent.getStringExtra(
					"com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws on an unknown status name; of the statuses, only ERROR_EXPANDING
				// has an effect, hiding the spinner.
				status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING:
					radio.hideRefreshing();
					break;
				default:
					break;
				}
			}
		}
	}

	final Radio43793 radio;

	public Radio43793$PlaylistManagerReceiver(Radio43793 radio) {
		this.radio = radio;
	}
}
