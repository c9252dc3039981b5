/*
 * Mirrors audio service broadcasts onto the owning Radio43822 activity's playback controls, and
 * acts only while isPlayingThisPlaylist holds. A STATE_CHANGED broadcast is parsed into a
 * PlaybackState, which sets the play/pause buttons, seek bar, time text, time updater and title.
 * The list adapter is then notified so the highlighted row redraws. Position, now-playing text and
 * error broadcasts each update only the time or the title. Activity fields such as seekBar,
 * timeUpdater and currentTimeView are read directly and may be null, so each use is guarded.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio43822$AudioServiceReceiver extends BroadcastReceiver {
	final Radio43822 activity;

	public Radio43822$AudioServiceReceiver(Radio43822 activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Turns the STATE extra into a PlaybackState. A missing extra or a name that is not a constant
	 * gives null, so onReceive skips the switch but still refreshes the list adapter.
	 */
	private static PlaybackState parseState(String name) {
		if (name == null) return null;
		try {
			return PlaybackState.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every action is ignored unless the service is playing this activity's playlist, so
        // broadcasts about another playlist leave these controls untouched.
        if (activity.isPlayingThisPlaylist()) {
            // If it's a change in the current track, update the UI to match
            if ("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 0);
                PlaybackState state = parseState(stateName);
                if (state != null) switch (state) {
                    // Stopped looks the seek bar up again because onStop sets activity.seekBar to
                    // null. Passing false puts the buttons in play mode.
                    case Stopped:
                        // Reset current time and seekbar progress
                        if (activity.seekBar == null) activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        if (activity.seekBar != null) activity.seekBar.setProgress(0);
                        activity.setCurrentTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.timeUpdater != null && activity.currentTimeView != null) {
                            activity.timeUpdater.start();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it isn't already the no-track string, so
                        // a no-track message stays on screen after a stop.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Paused:
                        // Switch button
                        activity.updatePlayPauseButtons(false);
                        // Only the Paused state stops the time updater; Stopped, Preparing and
                        // Playing start it again when the time view exists.
                        if (activity.timeUpdater != null) activity.timeUpdater.stop();
                        break;

                    // Preparing shows the service's now-playing text. Passing true shows the pause
                    // button, because updatePlayPauseButtons shows pause only when its argument is
                    // true and this playlist is playing.
                    case Preparing:
                        // Reset current time and seekbar progress
                        if (activity.audioService != null) activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        activity.updatePlayPauseButtons(true);
                        if (activity.timeUpdater != null && activity.currentTimeView != null) {
                            activity.timeUpdater.start();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) activity.seekBar.setProgress(0);
                        activity.setCurrentTimeText("0:00");
                        break;

                    case Playing:
                        // Update text, time, and progress
                        activity.updateNowPlaying();
                        // Change state of play/pause buttons
                        activity.updatePlayPauseButtons(true);
                        if (activity.timeUpdater != null && activity.currentTimeView != null) {
                            activity.timeUpdater.start();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                // ListView won't refresh on its own and we need it to change selected background
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED".equals(action)) {
                // The SEEK_POSITION extra, or 0 when it is absent, goes to the seek bar when one
                // exists. It is formatted into the time text through TimeFormatter in both
                // branches.
                if (activity.seekBar != null) {
                    int currentPosition = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(currentPosition);
                    activity.setCurrentTimeText(TimeFormatter.format(currentPosition));
                } else {
                    int currentPosition = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
                    activity.setCurrentTimeText(TimeFormatter.format(currentPosition));
                }
                return;
            } else if ("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");
                // An absent or empty text shows the no-track string. Otherwise, if the service is
                // stopped and the title is anything but the no-track string, the title is blanked
                // instead, as the Stopped case does. For example, a text of "Song" arriving after
                // a stop gives an empty title.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303239.broadcast.ERROR".equals(action)) {
                // Error broadcasts replace the title with the ERROR_MESSAGE extra; a missing extra
                // leaves the title as it was.
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE");
                if (nowPlayingText != null) {
                    activity.setTrackTitle(nowPlayingText);
                }
            }
        }
    }
}
