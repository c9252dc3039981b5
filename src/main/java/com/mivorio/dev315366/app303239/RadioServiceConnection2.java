package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A {@link ServiceConnection} that binds {@link Radio43817} to the
 * {@link AudioService}.
 */
final class RadioServiceConnection2 implements ServiceConnection {

	final Radio43817 radio;

	RadioServiceConnection2(Radio43817 service) {
		radio = service;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder, or this cast throws ClassCastException.
		radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		radio.isServiceBound = true;

		radio.refreshPlaybackUi();

		// Blink the time only when the service is paused on this activity's own playlist.
		if (radio.audioService != null
				&& radio.isPlayingThisPlaylist()
				&& radio.audioService.getState() ==
				PlaybackState.Paused) {
			radio.startBlinkingTime();
		}

		// Both sides must exist before the playlists are reconciled. A service playlist with
		// different items is left untouched.
		if (radio.playlist != null && radio.audioService != null) {
			Playlist audioPlaylist = radio.audioService.getPlaylist();
			if (audioPlaylist == null || audioPlaylist.size() == 0) {
				// The audio service has no playlist yet, so hand it ours.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			} else if (radio.playlist.matches(audioPlaylist)) {
				// Switch to the service's copy of the same playlist.
				radio.playlist = audioPlaylist;
				radio.audioService.refresh();
				radio.audioService.setRepeatMode(RepeatMode.OFF);

				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(audioPlaylist);
				}
			}
			// Saved state is restored only after the service holds a playlist to restore into.
			if (radio.needsSync) {
				radio.playTrack(0);
				radio.needsSync = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.isServiceBound = false;
	}
}
