/*
 * Reacts to playback-service broadcasts for the radio list screen by updating the play/pause
 * buttons, seek bar, elapsed-time text and track title. It does this through fields and helpers on
 * the Radio43793 activity it was built with. Every broadcast is dropped unless the activity's
 * playlist matches the service's playlist, so playback started from another screen leaves this one
 * alone. State changes also notify the list adapter so row indicators redraw. Position,
 * now-playing text and error broadcasts only touch the time and title views.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio43793$AudioServiceReceiver
		extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlayingHere is false when the service is not bound or the playlists differ, and then
		// all four handled actions are ignored.
		if (radio.isPlayingHere()) {
			if ("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED".equals(action)) {
				String stateText = intent.getStringExtra(
						"com.mivorio.dev315366.app303239.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 0);
				// valueOf throws when the STATE extra is missing or is not a PlaybackState name.
				PlaybackState state = PlaybackState.valueOf(stateText);
				switch (state) {
				case Playing:
					radio.updateProgress();
					radio.updatePlayPause(true);
					if (radio.progressTimer != null) {
						if (radio.timeCurrentView != null) {
							radio.progressTimer.start();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					break;
				// Preparing shows the service's now-playing text and resets the seek bar and time
				// to 0:00, because no position has arrived yet for the new track.
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPause(true);
					if (radio.progressTimer != null) {
						if (radio.timeCurrentView != null) {
							radio.progressTimer.start();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					if (radio.seekBar != null)
						radio.seekBar.setProgress(0);
					radio.setTimeText("0:00");
					break;
				case Stopped:
					// onStop clears the seek bar reference, so it is looked up again here before
					// it is reset.
					if (radio.seekBar == null) {
						radio.seekBar = (SeekBar) radio.findViewById(
								R.id.seekbar);
					}
					if (radio.seekBar != null)
						radio.seekBar.setProgress(0);
					radio.setTimeText("0:00");
					radio.updatePlayPause(false);
					if (radio.progressTimer != null) {
						if (radio.timeCurrentView != null) {
							radio.progressTimer.start();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					// The title is blanked on stop unless it already shows the no-track string,
					// which is left in place.
					if (radio.statusText != null) {
						if (!radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
					}
					break;
				case Paused:
					radio.updatePlayPause(false);
					if (radio.progressTimer != null)  {
						radio.progressTimer.stop();
					}
					break;
				default:
					break;
				}
				// The adapter is notified for every state, including ones with no case above, so
				// list rows reflect the latest state.
				BaseAdapter adapter =
						(BaseAdapter) radio.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED".equals(action)) {
				// The position extra defaults to 0 and feeds both the seek bar and the formatted
				// time; when there is no seek bar only the text changes.
				if (radio.seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra(
							"com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String info = intent.getStringExtra(
						"com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no-track string. While the service is stopped, new text
				// blanks the title, unless the title currently shows the no-track string, in which
				// case the new text replaces it.
				if (info == null || info.length() == 0) {
					info = radio.getString(R.string.no_track);
				} else if (radio.audioService != null &&
						radio.audioService.getState() == PlaybackState.Stopped) {
					if (radio.statusText != null) {
						if (!radio.statusText.equals(radio.getString(R.string.no_track))) {
							info = "";
						}
					}
				}
				radio.setTrackTitle(info);
			} else if ("com.mivorio.dev315366.app303239.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra(
						"com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE");
				// An error broadcast without a message leaves the title unchanged.
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * The activity whose views and service reference this receiver updates; it is set once by the
	 * constructor.
	 */
	final Radio43793 radio;

	public Radio43793$AudioServiceReceiver(Radio43793 radio) {
		this.radio = radio;
	}
}
