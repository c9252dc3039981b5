/*
 * Turns playback broadcasts from the audio service into updates of the Radio43828 activity's play
 * and pause buttons, track title, time label, seek bar and list. The activity builds it with
 * itself, registers it in onStart for the state, position, now-playing-text, track-changed and
 * error actions, and unregisters it in onStop. A broadcast is dropped unless the bound service's
 * playlist matches the activity's, so events for another playlist never touch this screen. Updates
 * go through the activity's static helpers, which write its statusText, time label and button
 * visibility.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receiver for events broadcast by the audio service.
 * 
 */
public class Radio43828$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity whose views and fields every branch updates; set once by the constructor.
	 */
	final Radio43828 radio;

	public Radio43828$AudioServiceReceiver(Radio43828 radio) {

		super();

		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		// Guards every branch: isPlayingThisPlaylist needs a bound service and a playlist matching
		// the service's, so broadcasts that arrive before binding or belong to another playlist
		// are ignored.
		if (radio.isPlayingThisPlaylist()) {

			if ("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED"
					.equals(action)) {

				String stateString = intent
						.getStringExtra("com.mivorio.dev315366.app303239.extra.STATE");

				intent.getIntExtra(
						"com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 0);

				// valueOf throws IllegalArgumentException for a name that is not a PlaybackState
				// and NullPointerException when the STATE extra is missing, so the sender must put
				// a valid state name in every STATE_CHANGED broadcast.
				switch (PlaybackState.valueOf(stateString)) {
					// A track is being prepared: the title comes from the service, the pause
					// button shows, the timer starts, and the seek bar and time label go back to
					// zero before any position arrives.
					case Preparing :

						if (radio.audioService != null)
							Radio43828.showTrackTitle(radio,
									radio.audioService.getNowPlayingText());

						Radio43828.setPlayPauseButtons(radio, true);
						Radio43828.startProgressTimer(radio);

						if (radio.seekBar != null)
							radio.seekBar.setProgress(0);

						Radio43828.showCurrentTime(radio, "0:00");

						break;
					// The title is blanked only when it shows something other than the no-track
					// string, so that placeholder stays visible after a stop.
					case Stopped :

						Radio43828.resetSeekBar(radio);
						Radio43828.setPlayPauseButtons(radio, false);
						Radio43828.startProgressTimer(radio);

						if (radio.statusText != null
								&& !radio.statusText.equals(radio
										.getString(R.string.no_track)))
							Radio43828.showTrackTitle(radio, "");

						break;
					// updateNowPlaying re-reads title, position and play state from the service
					// and, since the service is playing, schedules the position updater one second
					// later.
					case Playing :

						Radio43828.isNotificationEnabled();
						Radio43828.isSeekBarEnabled();
						radio.updateNowPlaying();
						Radio43828.setPlayPauseButtons(radio, true);
						Radio43828.startProgressTimer(radio);

						break;
					// Pausing stops the timer but leaves the time label and seek position as they
					// are, unlike Stopped, which resets both to zero.
					case Paused :

						Radio43828.setPlayPauseButtons(radio, false);
						Radio43828.stopProgressTimer(radio);

						break;
					default :

						break;
				}

				// Every state change redraws the list so rows can reflect the new playback state;
				// the cast relies on refreshList having installed a PlaylistAdapter.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();

				if (adapter != null) {

					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED"
					.equals(action)) {

				// The SEEK_POSITION extra defaults to 0 when missing; with a seek bar both the bar
				// and the label move, without one only the label changes.
				if (radio.seekBar != null) {

					int position = intent.getIntExtra(
							"com.mivorio.dev315366.app303239.extra.SEEK_POSITION",
							0);

					radio.seekBar.setProgress(position);

					Radio43828.showCurrentTime(radio,
							Radio43828.formatTime(position));
				} else {

					Radio43828.isSeekBarEnabled();

					int position = intent.getIntExtra(
							"com.mivorio.dev315366.app303239.extra.SEEK_POSITION",
							0);

					Radio43828.showCurrentTime(radio,
							Radio43828.formatTime(position));
				}
			} else if ("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {

				Radio43828.isNowPlayingTextEnabled();

				String nowPlayingText = intent
						.getStringExtra("com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");

				// A missing or empty text shows the no-track string. A non-empty text becomes an
				// empty title when the service is stopped and the label currently shows something
				// other than that placeholder.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {

					nowPlayingText = radio.getString(R.string.no_track);
				} else {

					if (radio.audioService != null
							&& radio.audioService.getState() == PlaybackState.Stopped
							&& radio.statusText != null
							&& !radio.statusText.equals(radio
									.getString(R.string.no_track)))
						nowPlayingText = "";
				}

				Radio43828.showTrackTitle(radio, nowPlayingText);
			} else if (!"com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED"
					.equals(action)
					&& "com.mivorio.dev315366.app303239.broadcast.ERROR"
							.equals(action)) {

				String error = intent
						.getStringExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE");

				// Without an ERROR_MESSAGE extra the title is left unchanged.
				if (error != null)
					Radio43828.showTrackTitle(radio, error);
			}
		}
	}
}
