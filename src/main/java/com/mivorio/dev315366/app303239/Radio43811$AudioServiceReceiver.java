/*
 * Turns playback broadcasts from the audio service into updates on the Radio43811 screen: state
 * changes, seek positions, now-playing text and errors. A broadcast is handled only when the
 * activity's playlist matches the service's playlist, so the screen never reacts to playback of
 * another playlist. The receiver reads and writes the activity's package-private fields
 * (audioService, seekBar, timeCurrent, serviceTimer, statusText) directly and calls its UI
 * helpers. The activity creates and registers it in onStart and unregisters it in onStop, so
 * updates arrive only between those calls.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives broadcasts sent by the {@link AudioService}
 */
public class Radio43811$AudioServiceReceiver extends BroadcastReceiver {
	// A reference to the Radio43811
	final Radio43811 radio;

	/**
	 * @param receivingActivity The Radio43811
	 */
	public Radio43811$AudioServiceReceiver(Radio43811 receivingActivity) {
		super();

		radio = receivingActivity;
	}

	/**
	 * @see BroadcastReceiver#onReceive
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// This check guards every action. When the activity has no playlist or no bound service,
		// isPlayingCurrentPlaylist returns false and the broadcast is dropped.
		if (radio.isPlayingCurrentPlaylist()) {
			if ("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED".equals(action)) {
				String stateText = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for a name that is not a PlaybackState
				// constant, and NullPointerException when the STATE extra is missing, so the
				// sender must always include a valid name.
				PlaybackState state = PlaybackState.valueOf(stateText);

				switch (state) {
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
					if (radio.serviceTimer != null) {
						if (radio.timeCurrent != null) {
							// The timer starts only when both it and the time view exist, and the
							// view is then made visible so the ticking time shows.
							radio.serviceTimer.start();

							radio.timeCurrent.setVisibility(View.VISIBLE);
						}
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setCurrentTime("0:00");
					break;
					
				case Stopped:
					// onStop clears seekBar, so the bar is looked up again before it is reset to
					// zero.
					if (radio.seekBar == null) {
						radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setCurrentTime("0:00");
					radio.updatePlayPauseButtons(false);
					if (radio.serviceTimer != null) {
						if (radio.timeCurrent != null) {
							radio.serviceTimer.start();

							radio.timeCurrent.setVisibility(View.VISIBLE);
						}
					}
					// The title is blanked unless it already shows the no-track text, so a stopped
					// track does not keep showing its name.
					if ((radio.statusText != null)
							&& !radio.statusText.equals(radio
									.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;
					
				case Playing:
					radio.updatePlaybackUi();
					radio.updatePlayPauseButtons(true);
					if (radio.serviceTimer != null) {
						if (radio.timeCurrent != null) {
							radio.serviceTimer.start();

							radio.timeCurrent.setVisibility(View.VISIBLE);
						}
					}
					break;
					
				case Paused:
					// Paused stops the timer but leaves the time text alone, so the last position
					// stays on screen.
					radio.updatePlayPauseButtons(false);
					if (radio.serviceTimer != null) {
						radio.serviceTimer.stop();
					}
					break;

				default:
					break;
				}

				// After any state change the list adapter is told its data changed, so the rows
				// are rebound against the new state.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED".equals(action)) {
				// Both branches format the position for the time view; the seek bar is moved only
				// when it has been found.
				if (radio.seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setCurrentTime(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra(
							"com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
					radio.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if ("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");
				// Missing or empty text falls back to the no-track string. Non-empty text is
				// blanked instead when the service is stopped and the title is not already the
				// no-track text, which matches the Stopped case above.
				if ((text == null) || (text.length() == 0)) {
					text = radio.getString(R.string.no_track);
				} else if (radio.audioService != null
						&& radio.audioService.getState() == PlaybackState.Stopped
						&& radio.statusText != null
						&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
					text = "";
				}
				radio.setTrackTitle(text);
			} else if ("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update on a track change
			} else if ("com.mivorio.dev315366.app303239.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE");
				// A null error message leaves the current title unchanged.
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
