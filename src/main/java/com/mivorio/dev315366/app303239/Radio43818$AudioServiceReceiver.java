/*
 * Turns playback broadcasts from the audio service into updates on the owning Radio43818 screen.
 * The activity creates one in onStart and registers it for the state, position, now-playing text,
 * track and error actions, then unregisters it in onStop. An action is dropped unless the
 * activity's playlist matches the service's playlist, so a session on another playlist leaves this
 * screen untouched. Updates go through the activity's package-private fields and helpers such as
 * setTrackTitle, setTimeText and updatePlayPauseButtons.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio43818$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * All UI work goes through this reference, so it must be the activity that registered the
     * receiver.
     */
    final Radio43818 activity;

    public Radio43818$AudioServiceReceiver(Radio43818 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isPlayingThisPlaylist is false while the service is unbound or no playlist is loaded, so
        // broadcasts that arrive before binding completes are ignored, not queued.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED".equals(action)) {
                PlaybackState state;
                String playbackStateText = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 0);
                // valueOf needs the STATE extra to be the exact name of a PlaybackState constant;
                // a null or unknown value throws, so senders must use the enum names.
                state = PlaybackState.valueOf(playbackStateText);
                switch (state) {
                    // Preparing resets the display for a new track: the title comes from the
                    // service if it is bound, the pause button shows, and the seek bar and time
                    // label go back to zero.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null && activity.currentTimeView != null) {
                            // Paused starts the blink. Every other handled state ends it and
                            // makes the time view visible again.
                            activity.progressTimer.start();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    case Playing:
                        // Playing refreshes the title, time and buttons through
                        // updateNowPlayingUi, which also schedules positionUpdater while the
                        // service reports playing.
                        activity.updateNowPlayingUi();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.start();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused shows the play button and stops the timer; the time view's visibility
                    // is left as it is.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null) {
                            activity.progressTimer.stop();
                        }
                        break;
                    // Stopped can arrive after onStop has cleared seekBar, so the view is looked
                    // up again before it is reset.
                    case Stopped:
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.start();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // A real title is blanked on stop, while a title that already reads
                        // no_track is kept; the NOW_PLAYING_TEXT_CHANGED branch below applies the
                        // same rule.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // The adapter is redrawn after any state action, including the unhandled default,
                // so the rows can reflect the new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing SEEK_POSITION extra counts as 0. The same value feeds the seek bar
                    // progress and the formatted time text, and without a seek bar only the text
                    // changes.
                    int duration = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(duration);
                    activity.setTimeText(TimeFormatter.format(duration));
                } else {
                    int duration = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(duration));
                }
            } else if ("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");
                // Null or empty text falls back to the no_track string. Otherwise, when the
                // service is stopped and the screen shows a real title, the text becomes empty, so
                // a late text broadcast cannot bring back a title that the Stopped branch cleared.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null) {
                    if (activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        // Ignore
                        nowPlayingText = "";
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update on track changes
            } else if ("com.mivorio.dev315366.app303239.broadcast.ERROR".equals(action)) {
                // An error broadcast without a message leaves the title unchanged.
                String msg = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE");
                if (msg != null) {
                    activity.setTrackTitle(msg);
                }
            }
        }
    }
}
