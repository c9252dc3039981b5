/*
 * Android calls both methods on the main thread; onServiceDisconnected comes only when the
 * service's process is lost, not after unbindService. Connecting sets audioService and
 * serviceBound first. It then lets Radio43811 redraw, joins the playlists, and last may play track
 * 0.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio43811's connection to AudioService. On connect the screen shows the service's state (the
 * time blinks if it is paused on this playlist), and the playlists are joined: a service without
 * one takes the screen's, and one holding the same playlist lends the screen its instance.
 */
final class PlayerServiceConnection implements ServiceConnection
{
	final Radio43811 radio;

	PlayerServiceConnection(Radio43811 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// The cast holds only for a service in this process, whose binder is a ServiceBinder.
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		radio.updatePlaybackUi();
		if (radio.isPlayingCurrentPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
		{
			radio.serviceTimer.stop();
		}
		if (radio.playlist != null)
		{
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A service whose playlist is empty counts as having none and takes the screen's, with
			// repeat reset to OFF.
			if (servicePlaylist == null || servicePlaylist.size() == 0)
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			}
			else if (radio.playlist.matches(servicePlaylist))
			{
				radio.playlist = servicePlaylist;
				radio.audioService.refresh();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(servicePlaylist);
				}
			}
			if (radio.needsListRefresh)
			{
				radio.playTrack(0);
				radio.needsListRefresh = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// audioService is not cleared, so it may point to a service that is no longer bound.
		radio.serviceBound = false;
	}
}
