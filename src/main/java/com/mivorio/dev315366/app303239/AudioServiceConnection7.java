/*
 * Connects the Radio43825 activity to its AudioService. On connect it stores the service, sets
 * serviceBound, refreshes the now-playing display and reconciles playlists. An empty service
 * receives the activity's playlist. A matching service playlist is adopted by the activity so both
 * hold one instance, and the list adapter is repointed to it. Disconnect only clears serviceBound.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection7 implements ServiceConnection
{
	final Radio43825 radio;

	AudioServiceConnection7(Radio43825 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
		ServiceBinder binder = (ServiceBinder)serviceBinder;
		radio.audioService = (AudioService)binder.getService();
		radio.serviceBound = true;
		radio.updateNowPlaying();

		// A paused service on this playlist needs no progress ticks, so the timer stops.
		if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
			radio.progressTimer.stop();
		}

		if (radio.playlist != null && radio.audioService != null) {
			Playlist audioServicePlaylist = radio.audioService.getPlaylist();

			if (audioServicePlaylist == null || audioServicePlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			} else if (radio.playlist.matches(audioServicePlaylist)) {
				radio.playlist = audioServicePlaylist;
				radio.audioService.refresh();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(radio.playlist);
				}
			}

			// The restore starts track 0 once; clearing the flag keeps later reconnects from
			// replaying it.
			if (radio.needsSelectionRestore) {
				radio.playTrack(0);
				radio.needsSelectionRestore = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		radio.serviceBound = false;
	}
}
