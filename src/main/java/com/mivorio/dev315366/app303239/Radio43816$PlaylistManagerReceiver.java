/*
 * Applies Radio43816_PlaylistManager broadcasts to the activity. For a loaded or expanded
 * playlist, the new Playlist is taken from the manager's static getPlaylist() rather than from the
 * intent. It is given repeat OFF and the activity's current playlist mode, pushed to AudioService
 * and shown in the list. NOT_LOADED starts an expansion, whose result returns here as
 * PLAYLIST_EXPANDED. An ERROR whose status is ERROR_EXPANDING hides the refresh spinner, and
 * PLAYLIST_SAVED leads to no action.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43816$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Radio43816 activity;
	
	public Radio43816$PlaylistManagerReceiver(final Radio43816 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String ACTION = intent.getAction();

		if ("com.mivorio.dev315366.app303239.Radio43816.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(ACTION)) {
			// This is evaluated before activity.playlist is replaced. The service gets the new
			// playlist only if it had none or was still on the activity's old one, so a service
			// holding a different playlist keeps it.
			boolean updateServicePlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().matches(activity.playlist));
			// Repeat is reset to OFF on every load, regardless of the stored REPEAT_MODE.
			RepeatMode repeatMode = RepeatMode.OFF;
			// This is read before the replacement. It comes from the old playlist when there is
			// one, else from the service, else from the stored preference.
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist startingPlaylist = Radio43816_PlaylistManager.getPlaylist();
			// A null playlist from the manager leaves the old playlist and the list as they were.
			if (startingPlaylist != null) {
				activity.playlist = startingPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);

				// Broadcast receivers run on the main thread
				activity.updateListView(activity.getListView());

				// Only the load path saves here; the expand request already asked the manager to
				// save through SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
	
			    if (updateServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
			    }
		        activity.updatePlaybackUi();
				// updatePlaybackUi does not touch the progress timer, so the timer is stopped here
				// when the service is paused.
				if (activity.audioService != null && activity.isPlaybackActive()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressTimer != null) {
							activity.progressTimer.stop();
						}
					}
				}
			}

		} else if ("com.mivorio.dev315366.app303239.Radio43816.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(ACTION)) {
			// No saved playlist available, expand it instead
			activity.expandPlaylist();
	
		} else if ("com.mivorio.dev315366.app303239.Radio43816.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(ACTION)) {
			// Same rule as for a loaded playlist: the decision is made before the field is
			// reassigned.
			final boolean UPDATE_SERVICE_PLAYLIST = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio43816_PlaylistManager.getPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);

				// Broadcast receivers run on the main thread
				activity.updateListView(activity.getListView());

			    if (UPDATE_SERVICE_PLAYLIST) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
			    }
			}

			// This runs even when the manager returns no playlist, so the spinner started by
			// expandPlaylist is ended.
			activity.hideRefreshProgress();

		} else if (!"com.mivorio.dev315366.app303239.Radio43816.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(ACTION)
				&& "com.mivorio.dev315366.app303239.Radio43816.PlaylistManager.broadcast.ERROR".equals(ACTION)) {
			// The STATUS extra must name a PlaylistStatus constant, since valueOf throws for any
			// other string. Only ERROR_EXPANDING ends the spinner.
			String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS");
			if (errorMessage != null) {
				PlaylistStatus error = PlaylistStatus.valueOf(errorMessage);
				switch (error) {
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
