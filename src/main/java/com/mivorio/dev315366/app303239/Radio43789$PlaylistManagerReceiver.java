/*
 * Turns playlist manager broadcasts into activity updates. A loaded or expanded playlist replaces
 * radio.playlist, takes the saved shuffle mode with repeat off, is handed to the service when the
 * service had no playlist or was on the old one, and the list is redrawn. A load miss asks the
 * activity to expand instead, and an expansion error only hides the refresh spinner.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43789$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio43789 radio;
	
	public Radio43789$PlaylistManagerReceiver(Radio43789 radio)
	{
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app303239.Radio43789.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// We will always replace the playlist, but see if the service will need to know about this playlist
			boolean syncService = false;
			// This check runs before radio.playlist is replaced, so it compares the service
			// against the playlist the activity showed until now.
			if (radio.audioService != null)
			{
				Playlist copy = radio.audioService.getPlaylist();
				if ((copy == null) || copy.matches(radio.playlist))
					syncService = true;
			}
			
			PlaylistMode shuffleMode = radio.currentShuffleMode();
			// Repeat is reset to OFF on every load, whatever the stored REPEAT_MODE preference
			// holds.
			RepeatMode repeatMode = RepeatMode.OFF;
			Playlist newPlaylist = Radio43789_PlaylistManager.getPlaylist();
			if (newPlaylist != null)
			{
				radio.playlist = newPlaylist;
				
				// Apply shuffle and repeat modes
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(shuffleMode);
				
				radio.syncServicePlaylist(radio.playlist);

				radio.refreshList(radio.getListView());
				// A loaded playlist is written back through the manager; the expanded branch below
				// skips this, because the expand request already asks the manager to save after
				// expanding.
				radio.savePlaylist();
				
				if (syncService)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
				
				radio.updateNowPlaying();
				if (radio.audioService != null)
				{
					// The progress timer stops, so the time blinks, when the service is paused on this playlist.
					if (radio.isServicePlayingPlaylist() && (radio.audioService.getState() == PlaybackState.Paused))
					{
						if (radio.progressUpdater != null)
							radio.progressUpdater.stop();
					}
				}
			}
		}

		else if ("com.mivorio.dev315366.app303239.Radio43789.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// No stored playlist could be used, so a fresh expansion is requested; its result
			// comes back here as PLAYLIST_EXPANDED or ERROR.
			radio.expandPlaylist();
		}
		
		else if ("com.mivorio.dev315366.app303239.Radio43789.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean syncService = false;
			if (radio.audioService != null)
			{
				Playlist copy = radio.audioService.getPlaylist();
				if ((copy == null) || copy.matches(radio.playlist))
					syncService = true;
			}
			
			PlaylistMode shuffleMode = radio.currentShuffleMode();
			RepeatMode repeatMode = RepeatMode.OFF;
			Playlist newPlaylist = Radio43789_PlaylistManager.getPlaylist();
			if (newPlaylist != null)
			{
				radio.playlist = newPlaylist;
				
				// Apply shuffle and repeat modes
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(shuffleMode);
				
				radio.syncServicePlaylist(radio.playlist);
				
				radio.refreshList(radio.getListView());
				
				if (syncService)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			radio.hideRefreshProgress();
		}
		
		else if ("com.mivorio.dev315366.app303239.Radio43789.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do
		}
		
		else if ("com.mivorio.dev315366.app303239.Radio43789.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusString = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS");
			if (statusString != null)
			{
				// valueOf throws IllegalArgumentException for a name PlaylistStatus lacks; only
				// ERROR_EXPANDING has an effect here.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status)
				{
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;
					
				default:
					break;
				}
			}
		}
	}
}
