/*
 * Turns audio-service broadcasts into screen updates on the activity passed to the constructor.
 * Every broadcast is ignored unless the service is playing a list that matches the activity's own
 * playlist. A state change adjusts the title, play/pause buttons, progress ticker and time text,
 * then redraws the list. A position change moves the seek bar and time text, a now-playing change
 * sets the title, and an error shows its message as the title. The receiver reads and writes the
 * activity's package-visible fields directly.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio43813$AudioServiceReceiver
		extends BroadcastReceiver {
	final Radio43813 radio;

	public Radio43813$AudioServiceReceiver(final Radio43813 radio) {
		super();
		this.radio = radio;
	}

	@Override public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// The check comes first: broadcasts about another playlist must not touch this screen.
		boolean isPlayingPlaylist = radio.isPlayingThisPlaylist();
		if (isPlayingPlaylist) {
			if ("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED".equals(action)) {
				String stateAsString = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws IllegalArgumentException for a name that is not a
				// PlaybackState, and NullPointerException if the STATE extra is missing.
				PlaybackState state = PlaybackState.valueOf(stateAsString);
				switch (state) {
				// A new track is starting: the title comes from the service, the pause button is
				// shown and the position restarts at 0:00.
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}

					radio.updatePlayPauseButtons(true);
					radio.startProgressTicker();
					if ((radio.seekBar != null)) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;
				case Stopped:
					// resetProgress zeroes the seek bar (looking it up if needed) and sets the
					// time to 0:00.
					radio.resetProgress();
					radio.updatePlayPauseButtons(false);
					radio.startProgressTicker();
					// The title is cleared only when it does not already show the no_track text,
					// so that placeholder stays visible.
					if ((radio.statusText != null)
							&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;
				case Playing:
					// refreshPlaybackState re-reads the title and position from the service before
					// the buttons and ticker are updated.
					radio.refreshPlaybackState();
					radio.updatePlayPauseButtons(true);
					radio.startProgressTicker();
					break;
				case Paused:
					radio.updatePlayPauseButtons(false);
					// Stopping the ticker freezes the time display at the paused position.
					radio.stopProgressTicker();
					break;
				default:
					break;
				}
				// The list is redrawn after every state change so each row reflects the new
				// playback state; the adapter must be a BaseAdapter for this cast.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED".equals(action)) {
				// Both branches format and show the time the same way; only the seek bar update
				// depends on the bar having been found.
				if (radio.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					String text = TimeFormatter.format(seekPosition);
					radio.setTimeText(text);
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
					String text = TimeFormatter.format(seekPosition);
					radio.setTimeText(text);
				}
			} else if ("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the no_track string. A real text is blanked
				// while the service is stopped, unless the title already reads no_track, which
				// matches how the Stopped state clears it.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
					nowPlayingText = radio.getString(R.string.no_track);
				} else if (radio.audioService != null) {
					PlaybackState state = radio.audioService.getState();
					if ((state != null) && (state == PlaybackState.Stopped)
							&& (radio.statusText != null)
							&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				radio.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here.
			} else if ("com.mivorio.dev315366.app303239.broadcast.ERROR".equals(action)) {
				// An error without a message leaves the current title in place.
				String message = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE");
				if (message != null) {
					radio.setTrackTitle(message);
				}
			}
		}
	}
}
