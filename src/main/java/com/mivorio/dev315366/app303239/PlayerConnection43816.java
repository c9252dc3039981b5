/*
 * Connection callbacks arrive on the main thread. Connecting fills audioService and serviceBound
 * before updatePlaybackUi, then joins the playlists, and only then may call playTrack(0), so the
 * track starts against the Playlist object the service actually holds. Disconnecting lowers the
 * flag alone.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio43816 to the AudioService and, once bound, reconciles the screen's playlist with the
 * service's.
 */
final class PlayerConnection43816 implements ServiceConnection
{
	final Radio43816 radio;

	PlayerConnection43816(Radio43816 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		radio.serviceBound = true;
		radio.updatePlaybackUi();

		// The time blinks while the service is paused on this screen's playlist.
		if (radio.audioService != null && radio.isPlaybackActive()
				&& radio.audioService.getState() == PlaybackState.Paused)
		{
			radio.progressTimer.stop();
		}

		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist == null || servicePlaylist.size() == 0)
			{
				// The service has no playlist yet, so it gets this one.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				// Both join branches call refresh after the playlist is in place. They also reset
				// the service's repeat mode to OFF, whatever mode the playlist carried.
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			}
			else if (radio.playlist.matches(servicePlaylist))
			{
				// The service holds this playlist: the screen shows the service's copy.
				radio.playlist = servicePlaylist;
				radio.audioService.refresh();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null)
				{
					// setPlaylist calls notifyDataSetChanged, so the list redraws from the shared
					// instance at once.
					adapter.setPlaylist(servicePlaylist);
				}
			}
			if (radio.pendingListUpdate)
			{
				radio.playTrack(0);
				// The flag is cleared after playTrack returns; without a playlist it stays set.
				radio.pendingListUpdate = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.serviceBound = false;
	}
}
