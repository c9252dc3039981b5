/*
 * Turns AudioService broadcasts into updates of the activity's player controls by reading and
 * writing the activity's package-visible fields, such as seekBar, progressTimer, statusText and
 * audioService. Every action is ignored unless isPlaybackActive() holds. A state change picks a
 * control update for each PlaybackState and then redraws the list. Position, now-playing text and
 * error broadcasts each change only the time text, the seek bar or the title line. The receiver is
 * registered without a handler, so onReceive runs on the main thread, which these view calls need.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio43816$AudioServiceReceiver extends BroadcastReceiver {
	
	final Radio43816 activity;
	
	public Radio43816$AudioServiceReceiver(final Radio43816 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String ACTION = intent.getAction();

		// A null service, or a service holding a playlist that does not match the activity's,
		// makes isPlaybackActive() false, so such broadcasts leave this screen untouched.
		if (activity.isPlaybackActive()) {

			if ("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED".equals(ACTION)) {
				String status = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the exact name of a PlaybackState constant. Enum.valueOf
				// throws NullPointerException when the extra is missing and
				// IllegalArgumentException for an unknown name.
				PlaybackState state = PlaybackState.valueOf(status);
				switch(state) {
				case Stopped:
					// seekBar is cleared in onStop, so it is looked up again here. The other
					// branches use it only if it is already set.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					// If we don't have a seekbar, that's okay
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null && activity.timeCurrentView != null) {
						activity.progressTimer.start();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// statusText holds the last title passed to setTrackTitle. On stop the title
					// is blanked, unless it already reads the no-track string, which is kept.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				// Stopping the timer freezes the elapsed-time display at the paused position.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null) {
						activity.progressTimer.stop();
					}
					break;
				// Preparing shows the service's now-playing text at once and resets the seek bar
				// and time to zero for the new track. updatePlayPauseButtons(true) then shows the
				// pause button.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null && activity.timeCurrentView != null) {
						activity.progressTimer.start();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				case Playing:
					// updatePlaybackUi copies the position from the service and schedules the
					// once-a-second time refresh while it plays.
					activity.updatePlaybackUi();
					activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null && activity.timeCurrentView != null) {
						activity.progressTimer.start();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
				// Every state change redraws the list so rows can reflect the new state. The
				// adapter is assumed to be a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED".equals(ACTION)) {
				// Without a seek bar only the time text follows the position. The seek bar is not
				// looked up in this branch.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(ACTION)) {
				String text = intent
						.getStringExtra("com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");
				// An absent or empty text falls back to the no-track string, which is shown
				// whatever the service state.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				}
				else {
					// While the service is stopped, incoming text becomes "" unless the title
					// currently shows the no-track string. Example: stopped with statusText "Song
					// A" and incoming "Song B" gives an empty title. Stopped with statusText equal
					// to no_track shows "Song B".
					if (activity.audioService != null) {
						// if we aren't playing then we don't throw updates into the mix
						if (activity.audioService.getState() == PlaybackState.Stopped) {
							if (activity.statusText != null) {
								if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
									text = "";
								}
							}
						}
					}
				}
				activity.setTrackTitle(text);
			} else if (!"com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED".equals(ACTION)
					&& "com.mivorio.dev315366.app303239.broadcast.ERROR".equals(ACTION)) {
				// An error message replaces the title line. Without a message the title stays as
				// it was.
				final String message = intent
						.getStringExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}

}
