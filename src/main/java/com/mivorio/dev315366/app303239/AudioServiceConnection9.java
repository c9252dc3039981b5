/*
 * Reconciles Radio43789's playlist with the in-process AudioService as soon as the binding
 * completes. An empty service adopts the screen's playlist, a matching one replaces the screen's
 * copy, and a mismatch is left alone. Only after that does a pending sync start track 0. The
 * screen's serviceBound flag is the only state this connection changes on both connect and
 * disconnect.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for Radio43789: records the connection in serviceBound and reconciles the
 * screen's playlist with the service's once it connects.
 */
final class AudioServiceConnection9 implements ServiceConnection
{
	/**
	 * The screen whose fields both callbacks write; it is set once and never replaced.
	 */
	final Radio43789 radio;

	AudioServiceConnection9(Radio43789 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// The direct cast to ServiceBinder requires an in-process service.
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		// The flag is raised before any of the screen's methods below run, so they all run with
		// the service marked bound.
		radio.serviceBound = true;
		radio.updateNowPlaying();
		// Paused on this playlist: the time blinks.
		if ((radio.audioService != null) && radio.isServicePlayingPlaylist() && (radio.audioService.getState() == PlaybackState.Paused))
			radio.progressUpdater.stop();
		if ((radio.playlist != null) && (radio.audioService != null))
		{
			// getPlaylist may return null, and the branch below treats null the same as a list of
			// size 0.
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// An empty service receives this screen's playlist together with the repeat mode.
			if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
			{
				// In both branches refresh runs only once the final playlist is in place, and the
				// repeat mode is reset to OFF.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			}
			else if (radio.playlist.matches(servicePlaylist))
			{
				// A matching playlist is replaced by the service's own instance so adapter, screen
				// and service agree. A mismatch leaves both untouched.
				radio.playlist = servicePlaylist;
				radio.audioService.refresh();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
				// The adapter may still be null, in which case only the screen and the service
				// switch to the service's instance.
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(servicePlaylist);
			}
			// The first track plays only after reconciliation and only when the screen has a
			// playlist.
			if (radio.needsPlaylistSync)
			{
				// This also runs after a mismatch, where neither playlist was replaced; the flag
				// stays set while the screen has no playlist, so a later connection retries.
				radio.playTrack(0);
				radio.needsPlaylistSync = false;
			}
		}
	}

	/**
	 * Android calls this when the service's process is lost, not when the screen unbinds.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// audioService is not cleared here; only the flag drops.
		radio.serviceBound = false;
	}
}
