/*
 * Updates the radio activity's play and pause buttons, seek bar, elapsed time and track title from
 * the audio service's broadcasts. It acts only while the activity's playlist matches the one the
 * service holds. The activity registers it in onStart with a filter for the state, now-playing
 * text, position, track and error actions, and unregisters it in onStop. It reads and writes the
 * activity's package-visible fields directly (seekBar, progressTimer, currentTimeView, statusText,
 * audioService), so those fields must stay visible within the package. After every state broadcast
 * it tells the list adapter to redraw its rows.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio43794$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields this receiver updates; it is set once by the constructor.
     */
    final Radio43794 activity;

    public Radio43794$AudioServiceReceiver(Radio43794 activity) {
        super();
        this.activity = activity;
    }

    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        // Every broadcast is dropped unless the activity's playlist matches the service's
        // playlist. isPlayingThisPlaylist is also false while the service is unbound or no
        // playlist exists, so nothing here runs before both are present.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.STATE");
                final int type = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 0);
                // The sender must put an exact PlaybackState constant name in the state extra.
                // valueOf throws IllegalArgumentException for any other text, and
                // NullPointerException when the extra is absent.
                PlaybackState state = PlaybackState.valueOf(stateName);

                switch (state) {
                    // A new track is starting: the title is taken from the service, pause is
                    // shown, the progress timer starts, and the seek bar and time are reset to
                    // zero.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        // Passing true shows pause and hides play, because this branch runs only
                        // when the service holds this playlist.
                        activity.updatePlayPauseButtons(true);
                        if ((activity.progressTimer != null) && (activity.currentTimeView != null)) {
                            activity.progressTimer.start();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Playing:
                        // updatePlaybackUi refreshes the time and schedules progressUpdater while
                        // playing; the timer and time view are then made active as in Preparing.
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        if ((activity.progressTimer != null) && (activity.currentTimeView != null)) {
                            activity.progressTimer.start();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        // Shows play again and stops the progress timer; the time text keeps its
                        // last value.
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null) {
                            activity.progressTimer.stop();
                        }
                        break;
                    case Stopped:
                        // onStop clears the seekBar field, so it may need to be looked up again
                        // before it is reset to zero.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if ((activity.progressTimer != null) && (activity.currentTimeView != null)) {
                            activity.progressTimer.start();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it holds real text; it is left alone when
                        // it is null or already shows the no-track string.
                        if ((activity.statusText == null) || (activity.statusText.equals(activity.getString(R.string.no_track)))) {
                        } else {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Runs after every state, including the default case, so rows are redrawn whenever
                // the service changes state.
                final BaseAdapter aptr = (BaseAdapter) activity.getListAdapter();
                if (aptr != null) {
                    aptr.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0 when absent. The seek bar moves only when it
                // has been found, but the time text is set in both branches.
                if (activity.seekBar != null) {
                    final int position = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    final int position = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");

                // Missing or empty text shows the no-track string. Non-empty text is blanked when
                // the service is stopped and the title shows real text, so a title cleared by the
                // Stopped branch is not restored by a late text broadcast.
                if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else {
                    if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped)
                            && (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                        nowPlaying = "";
                    }
                }
                activity.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303239.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a broadcast without a message leaves the
                // title unchanged.
                final String message = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE");

                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
