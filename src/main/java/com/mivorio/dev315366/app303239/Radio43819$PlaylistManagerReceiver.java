/*
 * Applies playlist manager results to the Radio43819 screen. A loaded or expanded playlist
 * replaces the activity's playlist. It is forced to repeat off and to the activity's playlist
 * mode, handed to the audio service and shown in the list. A loaded playlist is also sent back to
 * be saved. When nothing could be loaded, the activity requests an expansion instead. An expansion
 * result, or an expansion error, hides the refresh spinner.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43819$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Radio43819 activity;
	
	public Radio43819$PlaylistManagerReceiver(Radio43819 radio43819) {
		this.activity = radio43819;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final Radio43819 activity = this.activity;
		
		String action = intent.getAction();
		
		if ( "com.mivorio.dev315366.app303239.Radio43819.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) ) {
			// Decided before activity.playlist is replaced, so it compares the service's playlist
			// with the one the screen showed until now; a service holding no playlist also counts.
			boolean restartPlay = false;
			if ( activity.audioService != null ) {
				if ( activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches( activity.playlist ) ) {
					restartPlay = true;
				}
			}

			// A null result leaves the screen and the service untouched.
			Playlist newPlaylist = Radio43819_PlaylistManager.getCurrentPlaylist();
			if ( newPlaylist != null ) {
				activity.playlist = newPlaylist;

				// Update playlist to reflect current options
				activity.playlist.setRepeatMode( RepeatMode.OFF );
				activity.playlist.setPlaylistMode( activity.getPlaylistMode() );

				activity.syncServicePlaylist( activity.playlist );

				activity.updateList( activity.getListView() );

				activity.savePlaylist();

				// restartPlay is only true when audioService was non-null above, so the service
				// calls here have a bound service.
				if ( restartPlay ) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				// Restore view based on service playlist state.
				activity.updatePlaybackUi();

				// updatePlaybackUi does not stop the blink timer, so paused playback of this
				// playlist stops it here.
				if ( activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused ) {
					if ( activity.progressTimer != null ) {
						activity.progressTimer.stop();
					}
				}
			}
		}
		else if ( "com.mivorio.dev315366.app303239.Radio43819.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) ) {
			// With no saved copy, the list is rebuilt from resources; the reply comes back as
			// PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		}
		else if ( "com.mivorio.dev315366.app303239.Radio43819.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) ) {
			boolean restartPlay = false;
			if ( activity.audioService != null ) {
				if ( activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches( activity.playlist ) ) {
					restartPlay = true;
				}
			}

			Playlist newPlaylist = Radio43819_PlaylistManager.getCurrentPlaylist();
			if ( newPlaylist != null ) {
				activity.playlist = newPlaylist;

				// Update playlist to reflect current options
				activity.playlist.setRepeatMode( RepeatMode.OFF );
				activity.playlist.setPlaylistMode( activity.getPlaylistMode() );

				activity.syncServicePlaylist( activity.playlist );

				activity.updateList( activity.getListView() );

				if ( restartPlay ) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when no playlist came back, so the spinner does not stay on.
			activity.hideRefreshProgress();
		}
		else if ( "com.mivorio.dev315366.app303239.Radio43819.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) ) {
			// Nothing to do once the playlist is saved.
		}
		else if ( "com.mivorio.dev315366.app303239.Radio43819.PlaylistManager.broadcast.ERROR".equals(action) ) {
			String statusName = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS");
			if ( statusName != null ) {
				// valueOf throws for names that are not PlaylistStatus constants; only
				// ERROR_EXPANDING has any effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch ( status ) {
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
