/*
 * Turns playback broadcasts from the audio service into updates on the Radio43791 screen. A state
 * change switches between the play and pause buttons, starts or stops the progress timer, resets
 * the seek bar and time label, and redraws the list rows. A position change moves the seek bar and
 * the time label. Now-playing text and error messages go to the track title. The receiver drops
 * every broadcast unless the service is playing the activity's own playlist. It reads and writes
 * the activity's package-visible fields directly.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

    public class Radio43791$AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Activity whose views and fields this receiver updates; set once at construction.
         */
        final Radio43791 activity;

        public Radio43791$AudioServiceReceiver(Radio43791 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // isServicePlayingPlaylist is false when the service is unbound, the activity has no
            // playlist, or the service holds a different playlist, so every action is dropped in
            // those cases.
            if (activity.isServicePlayingPlaylist()) {


                if ("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.STATE");

                    intent.getIntExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 0);

                    // The STATE extra must be exactly the name of a PlaybackState constant.
                    // valueOf throws IllegalArgumentException for any other name and
                    // NullPointerException when the extra is missing.
                    PlaybackState stateEnumValue = PlaybackState.valueOf(state);

                    // States not listed here leave the views as they are, but the list adapter
                    // below is still told to redraw.
                    switch (stateEnumValue) {
                        case Preparing:

                            // A new track is starting, so the title is read from the service
                            // before the position is reset to zero.
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            // The timer is started only when the time label has already been
                            // looked up, because the label is made visible at the same moment.
                            if (activity.controlsHelper != null && activity.currentTimeView != null) {
                                activity.controlsHelper.start();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");
                            break;
                        case Paused:
                            // Paused stops the timer so the time label stops advancing.
                            activity.updatePlayPauseButtons(false);

                            if (activity.controlsHelper != null) {
                                activity.controlsHelper.stop();
                            }
                            break;
                        case Playing:
                            // updateNowPlaying refreshes the time and may schedule positionUpdater
                            // before the buttons and timer are set.
                            activity.updateNowPlaying();
                            activity.updatePlayPauseButtons(true);
                            if (activity.controlsHelper != null && activity.currentTimeView != null) {
                                activity.controlsHelper.start();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;
                        case Stopped:
                            // onStop clears seekBar, so it is looked up again here before being
                            // reset to zero.
                            if (activity.seekBar == null) {
                                activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");
                            activity.updatePlayPauseButtons(false);

                            // Unlike Paused, Stopped keeps the timer running and the time label
                            // visible.
                            if (activity.controlsHelper != null && activity.currentTimeView != null) {
                                activity.controlsHelper.start();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }

                            // The title is cleared only when it shows something other than the
                            // no-track string, so that placeholder survives a stop.
                            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }

                            break;
                    }

                    // Runs after every handled state, so the rows are redrawn against the new
                    // state. The cast assumes the list adapter is a BaseAdapter.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED".equals(action)) {

                    // SEEK_POSITION defaults to 0 when absent, so a broadcast without it shows the
                    // start time.
                    if (activity.seekBar != null) {
                        int progress = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);

                        activity.seekBar.setProgress(progress);

                        activity.setCurrentTime(TimeFormatter.format(progress));
                    } else {
                        // Without a seek bar, only the time label follows the position.
                        int progress = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
                        activity.setCurrentTime(TimeFormatter.format(progress));
                    }
                } else if ("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");

                    // Missing or empty text falls back to the no-track string. Non-empty text is
                    // blanked instead when the service is stopped and the title already shows
                    // something other than no-track. For example, "Song" arriving while stopped,
                    // with the title showing "Song", becomes "".
                    if (text == null || text.length() == 0) {
                        text = activity.getString(R.string.no_track);
                    } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            text = "";
                        }
                    }

                    activity.setTrackTitle(text);

                } else if ("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED".equals(action)) {
                    // Nothing to do here
                } else if ("com.mivorio.dev315366.app303239.broadcast.ERROR".equals(action)) {
                    // A broadcast without a message leaves the current title unchanged.
                    String playbackError = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE");
                    if (playbackError != null) {
                        activity.setTrackTitle(playbackError);
                    }
                }

            }
        }
    }
