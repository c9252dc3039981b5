/*
 * Mirrors the audio service's broadcasts onto the activity's playback controls, reading and
 * writing the activity's package-private fields directly. Every action is ignored unless the
 * service's playlist matches the activity's, so playback of another list never changes this
 * screen. State changes toggle the play and pause buttons, start or stop the shared position
 * timer, reset the seek bar and time text, and then refresh the list adapter. Position,
 * now-playing text and error broadcasts update only the seek bar, time text or title.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio43823$AudioServiceReceiver extends BroadcastReceiver {
    final Radio43823 activity;

    public Radio43823$AudioServiceReceiver(Radio43823 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingThisPlaylist compares playlists with matches, so broadcasts about a different
        // playlist fall through with no effect.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws if the STATE extra is missing or names no PlaybackState
                // constant, so every sender must include a valid name.
                switch (PlaybackState.valueOf(stateText)) {
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        // Pausing stops the position timer but leaves the time text alone, so the
                        // last elapsed time stays on screen.
                        if (this.activity.positionTimer != null) {
                            this.activity.positionTimer.stop();
                            break;
                        }
                        break;
                    case Playing:
                        this.activity.updateNowPlaying();
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.positionTimer != null && this.activity.timeCurrentView != null) {
                            this.activity.positionTimer.start();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // A track being prepared shows the service's title at once, and the seek bar
                    // and time restart from zero before any position broadcast arrives.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.positionTimer != null && this.activity.timeCurrentView != null) {
                            this.activity.positionTimer.start();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.progressBar != null) {
                            this.activity.progressBar.setProgress(0);
                        }
                        this.activity.setTimeText("0:00");
                        break;
                    case Stopped:
                        // onStop nulls progressBar, so it is looked up again here; the other cases
                        // skip the seek bar when it is null.
                        if (this.activity.progressBar == null) {
                            this.activity.progressBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.progressBar != null) {
                            this.activity.progressBar.setProgress(0);
                        }
                        this.activity.setTimeText("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.positionTimer != null && this.activity.timeCurrentView != null) {
                            this.activity.positionTimer.start();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared only when it holds real text; a title already equal
                        // to the no_track string is left as it is.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                            break;
                        }
                }
                // Runs after every state case so the list rows redraw with the new playback state.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED".equals(action)) {
                String timeText;
                // With a seek bar the position extra moves both bar and time text; without one,
                // only the time text is set from the same extra.
                if (this.activity.progressBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
                    this.activity.progressBar.setProgress(seekPosition);
                    timeText = TimeFormatter.format(seekPosition);
                    this.activity.setTimeText(timeText);
                    return;
                }
                timeText = TimeFormatter.format(intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0));
                this.activity.setTimeText(timeText);
            } else if ("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no_track string; non-empty text is blanked
                // instead when the service is stopped and the title currently shows something
                // other than no_track.
                if (text == null || text.length() == 0) {
                    text = this.activity.getString(R.string.no_track);
                } else if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    text = "";
                }
                this.activity.setTrackTitle(text);
            } else if (!"com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev315366.app303239.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE");
                if (message != null) {
                    this.activity.setTrackTitle(message);
                }
            }
        }
    }
}
