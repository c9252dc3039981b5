/*
 * Applies the results that the Radio43821_PlaylistManager service broadcasts back to the
 * Radio43821 activity. On LOADED and EXPANDED, the receiver adopts the manager's current playlist
 * and forces repeat to OFF. It re-applies the stored shuffle mode, hands the playlist to the audio
 * service and redraws the list. LOADED also saves the playlist and refreshes the now-playing
 * display. NOT_LOADED starts an expansion, whose result comes back here as EXPANDED. An ERROR
 * carrying ERROR_EXPANDING hides the refresh progress indicator.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Radio43821$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio43821 radio;

	public Radio43821$PlaylistManagerReceiver(Radio43821 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev315366.app303239.Radio43821.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// Evaluated before radio.playlist is replaced: true when the service has no playlist
			// or still holds one matching the old playlist. In that case the service is pointed at
			// the new one further down.
			boolean replaced = (radio.audioService != null) && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
			RepeatMode repeat = RepeatMode.OFF;
			PlaylistMode mode = radio.getPlaylistMode();

			// A null stored playlist leaves the activity's playlist and list untouched.
			Playlist storedPlaylist = Radio43821_PlaylistManager.getCurrentPlaylist();
			if (storedPlaylist != null) {
				radio.playlist = storedPlaylist;
				radio.playlist.setRepeatMode(repeat);
				radio.playlist.setPlaylistMode(mode);

				// syncServicePlaylist may keep the service's current track selected in the new
				// playlist. The later setPlaylist call only runs when the service was following
				// this playlist.
				radio.syncServicePlaylist(radio.playlist);

				ListView list = radio.getListView();
				radio.refreshList(list);

				// Only the LOADED path saves right away; on the expand path, saving is requested
				// through the SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
				radio.savePlaylist();

				if (replaced) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}

				radio.updateNowPlaying();

				// If the service is paused on this playlist, the ticker started during the refresh
				// is stopped again.
				if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
					radio.stopTicker();
				}
			}

		} else if ("com.mivorio.dev315366.app303239.Radio43821.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

			// With no stored playlist to load, the playlist is rebuilt from resources by the
			// manager, and the result arrives as PLAYLIST_EXPANDED.
			radio.expandPlaylist();

		} else if ("com.mivorio.dev315366.app303239.Radio43821.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			boolean replaced = (radio.audioService != null) && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
			RepeatMode repeat = RepeatMode.OFF;
			PlaylistMode mode = radio.getPlaylistMode();

			Playlist storedPlaylist = Radio43821_PlaylistManager.getCurrentPlaylist();
			if (storedPlaylist != null) {
				radio.playlist = storedPlaylist;
				radio.playlist.setRepeatMode(repeat);
				radio.playlist.setPlaylistMode(mode);

				radio.syncServicePlaylist(radio.playlist);

				ListView list = radio.getListView();
				radio.refreshList(list);

				if (replaced) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
			}
			// The refresh indicator is hidden even when no playlist was stored, so the spinner
			// started by expandPlaylist always ends here.
			radio.hideRefreshProgress();

		} else if (!"com.mivorio.dev315366.app303239.Radio43821.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev315366.app303239.Radio43821.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusKey = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS");
			if (statusKey != null) {
				// valueOf throws IllegalArgumentException when the status is not a PlaylistStatus
				// constant; only ERROR_EXPANDING has any effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusKey);
				switch (status) {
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
