/*
 * Turns the audio service's broadcasts into updates of the list activity's controls: the play and
 * pause buttons, seek bar, elapsed time, track title and list rows. A broadcast is acted on only
 * while the activity's playlist matches the one the service holds, so playback of another list
 * never touches this screen. State changes drive button visibility and the position timer.
 * Position broadcasts move the seek bar and time text, and now-playing text or error broadcasts
 * set the title. The receiver reads and writes the activity's package-visible fields directly, and
 * any of them may be null whenever views are not found or the service is not bound.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio43810$AudioServiceReceiver extends BroadcastReceiver {
    final Radio43810 activity;

    public Radio43810$AudioServiceReceiver(final Radio43810 radio43810) {
        activity = radio43810;
    }

    /**
     * Maps the broadcast's state name to the enum. A missing extra or a name that matches no
     * constant gives null instead of an exception, and onReceive then returns early.
     */
    private static PlaybackState parsePlaybackState(final String state) {
        if (state == null) {
            return null;
        }
        try {
            return PlaybackState.valueOf(state);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Runs on the thread the receiver was registered from, so it can touch the activity's views
     * directly.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // isPlayingThisPlaylist is false while the service is unbound or the activity has no
        // playlist, so any broadcast arriving then is dropped.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED"
                    .equals(action)) {
                final String state = intent
                        .getStringExtra("com.mivorio.dev315366.app303239.extra.STATE");
                final int playerType = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE",
                        0);
                final PlaybackState playbackState = parsePlaybackState(state);
                if (playbackState == null) {
                    return;
                }
                switch (playbackState) {
                    // Preparing a new track: refresh the title from the service, show the pause
                    // button, start the position timer and reset the seek bar and time to zero.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.positionUpdater != null && activity.currentTimeView != null) {
                            activity.positionUpdater.start();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // onStop clears seekBar, so a Stopped broadcast arriving after a restart
                        // looks the view up again before resetting it.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.positionUpdater != null && activity.currentTimeView != null) {
                            activity.positionUpdater.start();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared only when it holds something other than the
                        // no-track string, so that placeholder survives a stop.
                        if (activity.statusText != null) {
                            if (!activity.statusText
                                    .equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                        }
                        break;
                    // updatePlaybackUi also schedules positionRunnable once while the service
                    // reports that it is playing.
                    case Playing:
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        if (activity.positionUpdater != null && activity.currentTimeView != null) {
                            activity.positionUpdater.start();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Pausing only stops the timer; the seek bar and time keep showing the last
                    // position.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.positionUpdater != null) {
                            activity.positionUpdater.stop();
                        }
                        break;
                    default:
                        break;
                }

                // Any state change can change how rows mark the current track, so they are
                // redrawn. The cast assumes the list adapter is a BaseAdapter.
                BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                // The position comes from SEEK_POSITION with a default of 0, and the time text is
                // updated in both branches, even when there is no seek bar to move.
                if (activity.seekBar != null) {
                    final int position = intent
                            .getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    final String timeText = TimeFormatter
                            .format(position);
                    activity.setCurrentTime(timeText);
                } else {
                    final int position = intent
                            .getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
                    String currentTimeText = TimeFormatter.format(position);
                    activity.setCurrentTime(currentTimeText);
                }
            } else if ("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String nowPlayingText = intent
                        .getStringExtra("com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the no-track string.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null) {
                        PlaybackState playbackState = activity.audioService
                                .getState();
                        // When the service is stopped and the title shows something other than the
                        // placeholder, the incoming text becomes an empty string, the same rule
                        // the Stopped branch applies.
                        if (playbackState == PlaybackState.Stopped) {
                            if (activity.statusText != null) {
                                if (!activity.statusText
                                        .equals(activity.getString(R.string.no_track))) {
                                    nowPlayingText = "";
                                }
                            }
                        }
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED"
                    .equals(action)) {
                // Nothing to update when the track changes.
            } else if ("com.mivorio.dev315366.app303239.broadcast.ERROR"
                    .equals(action)) {
                String errorMessage = intent
                        .getStringExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title in place.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
