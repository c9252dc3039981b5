/*
 * Both callbacks run on the main thread. Connecting first stores the service and the bound flag,
 * then calls back into Radio43812, joins the playlists, and only then may start track 0.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio43812's connection to AudioService. On connect the screen shows the service's state (the
 * time blinks if it is paused on this playlist), and the playlists are joined: a service without
 * one takes the screen's, and one holding the same playlist lends the screen its instance.
 */
final class PlaybackConnection implements ServiceConnection
{
	final Radio43812 radio;

	PlaybackConnection(Radio43812 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		radio.playbackService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		radio.updatePlaybackUi();
		if (radio.isPlayingThisPlaylist() && radio.playbackService.getState() == PlaybackState.Paused)
		{
			radio.positionTicker.stop();
		}
		if (radio.playlist != null)
		{
			Playlist servicePlaylist = radio.playbackService.getPlaylist();
			if (servicePlaylist == null || servicePlaylist.size() == 0)
			{
				radio.playbackService.setPlaylist(radio.playlist);
				radio.playbackService.refresh();
				radio.playbackService.setRepeatMode(RepeatMode.OFF);
			}
			else if (radio.playlist.matches(servicePlaylist))
			{
				// Screen, adapter and service now share one object, so after a redraw the
				// service's current index shows as the bold row.
				radio.playlist = servicePlaylist;
				radio.playbackService.refresh();
				radio.playbackService.setRepeatMode(RepeatMode.OFF);
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(servicePlaylist);
				}
			}
			if (radio.needsPlaylistReload)
			{
				// Starting here rather than before the join means track 0 comes from the playlist
				// the service holds. The flag stays set if the screen has no playlist.
				radio.playTrack(0);
				radio.needsPlaylistReload = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// playbackService still holds the old reference; serviceBound is the only sign that the
		// link is gone.
		radio.serviceBound = false;
	}
}
