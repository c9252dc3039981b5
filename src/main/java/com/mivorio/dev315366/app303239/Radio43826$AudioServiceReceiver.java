/*
 * Turns the audio service's broadcasts into screen updates on the Radio43826 activity passed to
 * the constructor. A broadcast is dropped unless the activity's playlist matches the one the
 * service holds, so playback started from another screen never touches these controls. A state
 * change switches the play and pause buttons, the time indicator and the title, then redraws the
 * list rows. A position change moves the seek bar and the time text, and a text change or an error
 * rewrites the track title. The receiver keeps no state of its own and works only through the
 * activity's fields and methods.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio43826$AudioServiceReceiver extends BroadcastReceiver {
    final Radio43826 activity;

    public Radio43826$AudioServiceReceiver(Radio43826 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BaseAdapter adapter;
        String errorMessage;
        String nowPlaying;
        int position;
        String stateName;
        String action = intent.getAction();
        if (!this.activity.isPlayingThisPlaylist()) {
            return;
        }
        if ("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED".equals(action)) {
            stateName = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.STATE");
            intent.getIntExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 0);
            // valueOf throws IllegalArgumentException for a name outside PlaybackState and
            // NullPointerException when the STATE extra is missing. States without a case here
            // only trigger the list redraw below.
            switch (PlaybackState.valueOf(stateName)) {
                case Preparing: {
                    if (this.activity.audioService != null) {
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    }
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.stopIndicatorBlink();
                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }
                    this.activity.setTimeText("0:00");
                    break;
                }
                case Stopped: {
                    this.activity.resetProgress();
                    this.activity.updatePlayPauseButtons(false);
                    this.activity.stopIndicatorBlink();
                    // On stop the title is cleared, unless it already shows the no_track text,
                    // which is left in place.
                    if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        this.activity.setTrackTitle("");
                    }
                    break;
                }
                case Playing: {
                    this.activity.updateNowPlaying();
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.stopIndicatorBlink();
                    break;
                }
                case Paused: {
                    this.activity.updatePlayPauseButtons(false);
                    this.activity.startIndicatorBlink();
                    break;
                }
                default: {
                    break;
                }
            }
            // Rows are redrawn after every state change, unhandled states included. A missing
            // adapter is skipped.
            adapter = (BaseAdapter)this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        if ("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED".equals(action)) {
            if (this.activity.seekBar != null) {
                // A missing SEEK_POSITION extra reads as 0. The time text is updated whether or
                // not the seek bar has been looked up yet.
                position = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
                this.activity.seekBar.setProgress(position);
                this.activity.setTimeText(TimeFormatter.format(position));
                return;
            }
            position = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
            this.activity.setTimeText(TimeFormatter.format(position));
            return;
        }
        if ("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");
            // An absent or empty text shows the no_track string. A real text is replaced by an
            // empty title while the service is stopped and the current title is anything other
            // than no_track, which matches the Stopped handling above.
            if (nowPlaying == null || nowPlaying.length() == 0) {
                nowPlaying = this.activity.getString(R.string.no_track);
            } else if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                nowPlaying = "";
            }
            this.activity.setTrackTitle(nowPlaying);
            return;
        }
        // Only an ERROR broadcast that carries a message changes anything, and it shows that
        // message as the title. TRACK_CHANGED, and an ERROR without a message, leave the screen as
        // it is.
        if (!"com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev315366.app303239.broadcast.ERROR".equals(action) && (errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE")) != null) {
            this.activity.setTrackTitle(errorMessage);
        }
    }
}
