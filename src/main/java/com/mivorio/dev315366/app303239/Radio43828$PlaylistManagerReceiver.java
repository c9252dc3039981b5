/*
 * Reacts to broadcasts from Radio43828_PlaylistManager, the service that loads, expands and saves
 * the activity's playlist file. A loaded or expanded playlist is read from the manager's static
 * current playlist, given the default repeat mode and the activity's shuffle mode, reconciled with
 * the audio service and shown in the list. A failed load starts an expansion, whose own broadcast
 * later comes back here. The activity registers this receiver in onStart and removes it in onStop,
 * so results that arrive while it is stopped are not applied.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43828$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio43828 radio;

	public Radio43828$PlaylistManagerReceiver(Radio43828 radio) {

		super();

		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Decides whether the new playlist is handed to the service a second time after syncing;
		// cleared when there is no service or the service already holds a different playlist.
		boolean isPlaylistPlaying = true;
		String action = intent.getAction();

		if ("com.mivorio.dev315366.app303239.Radio43828.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {

			// && binds tighter than ||, so this reads "no service, or a service playlist that does
			// not match". A service with a null playlist leaves the flag true, and a null service
			// always clears it, so the later setPlaylist call never runs on a null service.
			if (radio.audioService == null
					|| radio.audioService.getPlaylist() != null
					&& !radio.audioService.getPlaylist().matches(radio.playlist))
				isPlaylistPlaying = false;

			RepeatMode repeatMode = Radio43828.getDefaultRepeatMode();
			PlaylistMode playlistMode = radio.getPlaylistMode();

			// The manager passes the result through a static field rather than the intent; null
			// means there is nothing to apply and the whole update is skipped.
			Playlist filePlaylist = Radio43828_PlaylistManager.getCurrentPlaylist();

			if (filePlaylist != null) {

				radio.playlist = filePlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				// syncServicePlaylist keeps the service's current track selected in the new list
				// before the service receives it.
				Radio43828.syncServicePlaylist(radio, radio.playlist);
				Radio43828.updateList(radio, radio.getListView());
				// Only the loaded path asks the manager to SAVE here; the expanded path relies on
				// the SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
				radio.savePlaylist();

				if (isPlaylistPlaying) {

					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}

				Radio43828.isNotificationEnabled();
				Radio43828.isSeekBarEnabled();
				radio.updateNowPlaying();

				// When the service is paused on this playlist the progress timer is stopped,
				// matching the Paused branch of the audio receiver.
				if (radio.audioService != null && radio.isPlayingThisPlaylist()
						&& radio.audioService.getState() == PlaybackState.Paused)
					Radio43828.stopProgressTimer(radio);

				Radio43828.isCacheEnabled();
			}
		} else if ("com.mivorio.dev315366.app303239.Radio43828.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {

			// No usable saved file: expandPlaylist builds a playlist from the resource arrays and
			// asks the manager to expand it, and the resulting PLAYLIST_EXPANDED broadcast comes
			// back to the branch below.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev315366.app303239.Radio43828.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {

			if (radio.audioService == null
					|| radio.audioService.getPlaylist() != null
					&& !radio.audioService.getPlaylist().matches(radio.playlist))
				isPlaylistPlaying = false;

			RepeatMode repeatMode = Radio43828.getDefaultRepeatMode();
			PlaylistMode playlistMode = radio.getPlaylistMode();

			Playlist filePlaylist = Radio43828_PlaylistManager.getCurrentPlaylist();

			if (filePlaylist != null) {

				radio.playlist = filePlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				Radio43828.syncServicePlaylist(radio, radio.playlist);
				Radio43828.updateList(radio, radio.getListView());

				if (isPlaylistPlaying) {

					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}

				Radio43828.isCacheEnabled();
			}

			// Runs whether or not a playlist arrived, so the refresh spinner started by
			// expandPlaylist stops once the expansion reports back.
			radio.hideRefreshProgress();
		} else if (!"com.mivorio.dev315366.app303239.Radio43828.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.mivorio.dev315366.app303239.Radio43828.PlaylistManager.broadcast.ERROR"
						.equals(action)) {

			String statusString = intent
					.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS");

			if (statusString != null) {

				// valueOf throws for a status name that is not a PlaylistStatus; only
				// ERROR_EXPANDING hides the spinner, any other status leaves it running.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);

				switch (status) {
					case ERROR_EXPANDING :

						radio.hideRefreshProgress();
						break;
					default :

						break;
				}
			}
		}
	}
}
