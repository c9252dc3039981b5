package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A {@link ServiceConnection} that binds {@link Radio43818} to the
 * {@link AudioService}.
 */
final class RadioServiceConnection22 implements ServiceConnection {

	final Radio43818 radio;

	RadioServiceConnection22(Radio43818 service) {
		radio = service;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder, or this cast throws ClassCastException.
		radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		radio.serviceBound = true;

		Radio43818.refreshPlaybackState();
		radio.updateNowPlayingUi();

		// Resume only when the service is paused on this activity's own playlist.
		if (radio.audioService != null
				&& radio.isPlayingThisPlaylist()
				&& radio.audioService.getPlaybackState() ==
				PlaybackState.Paused) {
			Radio43818.resumePlayback(radio);
		}

		// Both sides must exist before the playlists are reconciled. A service playlist with
		// different items is left untouched.
		if (radio.playlist != null && radio.audioService != null) {
			Playlist audioPlaylist = radio.audioService.getPlaylist();
			if (audioPlaylist == null || audioPlaylist.size() == 0) {
				// The audio service has no playlist yet, so hand it ours.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setPlaybackMode(Radio43818.currentPlaybackMode());
			} else if (radio.playlist.hasSameItems(audioPlaylist)) {
				// Switch to the service's copy of the same playlist.
				radio.playlist = audioPlaylist;
				radio.audioService.refresh();
				radio.audioService.setPlaybackMode(Radio43818.currentPlaybackMode());
				Radio43818.currentPlaybackMode();

				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(audioPlaylist);
				}
			}
			Radio43818.currentPlaybackMode();
			// Saved state is restored only after the service holds a playlist to restore into.
			if (radio.pendingRefresh) {
				Radio43818.restorePlaybackState(radio);
				Radio43818.restorePlaylistState(radio);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}
}
