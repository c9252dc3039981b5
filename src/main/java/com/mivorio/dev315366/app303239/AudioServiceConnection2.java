package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the audio service, updates the UI and reconciles the screen's playlist with the
 * service's playlist.
 */
final class AudioServiceConnection2 implements ServiceConnection {

	private final Radio43810 radio;

	AudioServiceConnection2(Radio43810 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder<AudioService> binder = (ServiceBinder<AudioService>) service;
		final AudioService as = binder.getService();
		radio.audioService = as;
		radio.serviceBound = true;
		radio.updatePlaybackUi();
		// A paused track of this playlist blinks its time as soon as the service connects.
		if (radio.audioService != null && radio.isPlayingThisPlaylist()
				&& radio.audioService.getState() == PlaybackState.Paused) {
			radio.positionUpdater.stop();
		}
		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A non-empty service playlist replaces the local one when they match; a null or
			// empty one is replaced by the local playlist.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (radio.playlist.matches(servicePlaylist)) {
					radio.playlist = servicePlaylist;
					radio.audioService.refresh();
					radio.audioService.setRepeatMode(RepeatMode.OFF);
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			}
			// Saved selection and scroll are restored only after the playlist is settled.
			if (radio.pendingSelectionRestore) {
				radio.playTrack(0);
				radio.pendingSelectionRestore = false;
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the bound flag is cleared; audioService keeps its last reference.
		radio.serviceBound = false;
	}
}
