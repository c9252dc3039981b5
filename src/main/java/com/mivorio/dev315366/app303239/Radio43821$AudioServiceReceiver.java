/*
 * Turns AudioService broadcasts into screen updates on the Radio43821 activity that owns this
 * receiver. The activity registers it in onStart for the STATE_CHANGED, POSITION_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED, TRACK_CHANGED and ERROR actions, and unregisters it in onStop. Every
 * broadcast is ignored unless the service is playing the activity's own playlist. State changes
 * drive the play/pause buttons, the ticker, the title and a list redraw. Position changes move the
 * seek bar and elapsed time, text changes set the title, and errors show their message as the
 * title.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio43821$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity whose views and playback helpers each broadcast updates; set once by the
	 * constructor.
	 */
	final Radio43821 radio;

	public Radio43821$AudioServiceReceiver(Radio43821 radio) {
		super();
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// isPlayingPlaylist is false when the service is unbound or holds another playlist, so
		// updates meant for another screen never reach this one.
		if (radio.isPlayingPlaylist()) {
			if ("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED".equals(action)) {

				String message = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws NullPointerException when the STATE extra is missing and
				// IllegalArgumentException for a name that is not a PlaybackState constant.
				PlaybackState state = PlaybackState.valueOf(message);
				switch (state) {
					case Playing:
						radio.updateNowPlaying();
						radio.updatePlayPauseButtons(true);
						radio.startTicker();
						break;
					case Stopped:
						radio.resetProgress();

						radio.updatePlayPauseButtons(false);
						radio.startTicker();
						// After a stop the title is blanked unless it already shows the no_track
						// placeholder, so the placeholder stays visible.
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
						break;
					case Paused:
						radio.updatePlayPauseButtons(false);
						radio.stopTicker();
						break;
					// While preparing, the title shows the service's now-playing text and the seek
					// bar and clock restart from zero, before any position broadcast arrives.
					case Preparing:
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayPauseButtons(true);
						radio.startTicker();
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setElapsedTime("0:00");
						break;
					default:
						break;
				}

				// The list is redrawn after every state change so that each row can show the new
				// playback state.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED".equals(action)) {

				if (radio.seekBar != null) {
					// The seek bar progress and the elapsed-time text are both taken from the same
					// SEEK_POSITION value, which defaults to 0 when the extra is absent.
					int position = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setElapsedTime(TimeFormatter.format(position));
				} else {
					int milliseconds = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
					radio.setElapsedTime(TimeFormatter.format(milliseconds));
				}

			} else if ("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

				String text = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");

				// An empty or missing text falls back to the no_track placeholder. When the
				// service is stopped and the title is something other than the placeholder, the
				// title is blanked instead of taking the new text.
				if (text == null || text.length() == 0) {
					text = radio.getString(R.string.no_track);
				} else if (radio.audioService != null
						&& radio.audioService.getState() == PlaybackState.Stopped
						&& radio.statusText != null
						&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
					text = "";
				}

				radio.setTrackTitle(text);

			} else if ("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED".equals(action)) {

				// Nothing to do when the track changes.

			} else if ("com.mivorio.dev315366.app303239.broadcast.ERROR".equals(action)) {

				// A missing error message leaves the current title unchanged.
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
