/*
 * Updates the radio screen from the audio service's playback broadcasts, and does so only while
 * the service is playing the activity's own playlist. STATE_CHANGED maps each playback state onto
 * the seek bar, the time text, the play/pause buttons and the progress timer, then redraws the
 * list. POSITION_CHANGED moves the seek bar and the time text, and NOW_PLAYING_TEXT_CHANGED and
 * ERROR rewrite the track title. The receiver reads and writes the activity's package-private
 * fields (seekBar, timeCurrentView, playbackTimer, statusText) directly, so it shares the
 * activity's lazily cached views rather than keeping its own.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio43814$AudioServiceReceiver extends BroadcastReceiver {
	final Radio43814 activity;
	
	/**
	 * Created in the activity's onStart with an IntentFilter for the five playback actions, and
	 * unregistered and dropped in onStop, so each visible period gets one fresh instance.
	 */
	public Radio43814$AudioServiceReceiver(Radio43814 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Only react to notifications about the playlist shown here.
		boolean isThisPlaylist = activity.isPlayingThisPlaylist();
		if (isThisPlaylist) {
            if ("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlaybackState constant, because
                // Enum.valueOf throws on null or any other name. States that have no case here
                // fall to default and only trigger the list redraw below.
                switch (PlaybackState.valueOf(state)) {
                    case Stopped: {
                        // The seek bar is looked up lazily because the activity's onStop clears
                        // the cached reference. A Stopped broadcast is the one place in this
                        // receiver that looks it up again; the other branches simply skip a null
                        // bar.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        SeekBar bar = activity.seekBar;
                        if (bar != null) {
                            bar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        // In Stopped, Preparing and Playing the timer is started and the time view
                        // made visible, but only when both exist. Paused is the only state that
                        // stops the timer.
                        ProgressTimer timer = activity.playbackTimer;
                        if (timer != null && activity.timeCurrentView != null) {
                            timer.start();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared only when it shows something other than the
                        // no-track text, so a no-track placeholder already on screen stays.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    }
                    case Preparing: {
                        // Preparing shows the service's now-playing text at once and resets
                        // progress to 0:00 before any position broadcast arrives.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        ProgressTimer timer = activity.playbackTimer;
                        if (timer != null && activity.timeCurrentView != null) {
                            timer.start();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    }
                    case Playing: {
                        // updatePlaybackState refreshes the time text and, if the service is
                        // playing, posts the one-second position updater. The buttons are then
                        // forced into their playing form.
                        activity.updatePlaybackState();
                        activity.updatePlayPauseButtons(true);
                        ProgressTimer timer = activity.playbackTimer;
                        if (timer != null && activity.timeCurrentView != null) {
                            timer.start();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case Paused: {
                        activity.updatePlayPauseButtons(false);
                        ProgressTimer timer = activity.playbackTimer;
                        if (timer != null) {
                            timer.stop();
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Every STATE_CHANGED broadcast ends with a redraw of the list rows, whatever the
                // state. The adapter is cast to BaseAdapter; refreshList installs a
                // PlaylistAdapter.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches format the SEEK_POSITION extra, which is 0 when absent, into the
                // time text. Only the seek bar update depends on the bar being cached.
                SeekBar bar = activity.seekBar;
                if (bar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
                    bar.setProgress(seekPosition);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText =
                        intent.getStringExtra("com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");
                // Null or empty text becomes the no-track string. Non-empty text is blanked when
                // the service is stopped and the title currently shows something other than
                // no-track. Example: stopped, title "Song A", new text "Song B" gives ""; stopped
                // with the title equal to no-track keeps "Song B".
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303239.broadcast.ERROR".equals(action)) {
                // An ERROR broadcast without a message leaves the title untouched.
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
	};
}
