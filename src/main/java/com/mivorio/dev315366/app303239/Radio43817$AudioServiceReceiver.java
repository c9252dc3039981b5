/*
 * Turns audio-service broadcasts into updates of the radio activity's buttons, title, time text,
 * seek bar and list. The activity creates it with itself in onStart, registers it there for the
 * state, now-playing text, position, track and error actions, and unregisters it in onStop, so
 * updates arrive only while the activity is started. All handling sits behind
 * isPlayingThisPlaylist. Broadcasts about another playlist, or any that arrive before the audio
 * service is bound, therefore change nothing on screen.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio43817$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose package-visible fields and helpers every branch reads and writes
     * directly; set once by the constructor.
     */
    final Radio43817 radio;

    public Radio43817$AudioServiceReceiver(Radio43817 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Ignore notifications if not associated with this activity's playlist.

        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED".equals(action)) { // Update the UI to match the new audio service state

                String state = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.STATE");

                intent.getIntExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 0);

                // PlaybackState.valueOf throws if the STATE extra is missing or is not the exact
                // name of a constant, so senders must always include a valid state name.
                switch (PlaybackState.valueOf(state)) {
                    case Preparing: {
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }

                        // Preparing counts as playing, so the pause button shows while a track is
                        // still loading.
                        radio.updatePlayPauseButtons(true);

                        // Ends any blinking left over from a pause, so the reset time below is
                        // visible.
                        radio.stopBlinkingTime();

                        // Make sure the progress has been reset.

                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }

                        radio.setTimeText("0:00");
                    }
                    break;
                    case Stopped:
                        // resetSeekBar also looks the seek bar up again, because onStop clears
                        // that field and a Stopped broadcast can be the first update after a
                        // restart.
                        radio.resetSeekBar();

                        radio.updatePlayPauseButtons(false);

                        radio.stopBlinkingTime();

                        // Clear the title unless it already shows the "no track" text.

                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Playing re-reads title, position and play state from the bound service,
                        // and schedules the progress updater when the service reports it is
                        // playing.
                        radio.refreshPlaybackUi();

                        radio.updatePlayPauseButtons(true);

                        radio.stopBlinkingTime();

                        break;
                    case Paused:

                        // Paused passes false, so play replaces pause; startBlinkingTime then
                        // stops the progress ticker.
                        radio.updatePlayPauseButtons(false);

                        // Blink the current time while paused.

                        radio.startBlinkingTime();

                        break;
                    default:
                        break;
                }

                // Update the list.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                // Every state change redraws the rows, so whatever the adapter draws from the
                // playlist's state is refreshed.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                if ("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED".equals(action)) { // Update the UI with the current audio service position

                    // Both branches format the SEEK_POSITION extra, which defaults to 0, into the
                    // time text; only the seek bar update needs the view to have been looked up
                    // already.
                    if (radio.seekBar != null) {
                        int position = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(position);
                        radio.setTimeText(TimeFormatter.format(position));
                    }
                    else {
                        int position = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
                        radio.setTimeText(TimeFormatter.format(position));
                    }
                }
                else {
                    if ("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                        String trackTitle = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");
                        // Without text show "No track"; once stopped, clear the title unless it already shows "No track".

                        if (trackTitle == null || trackTitle.length() == 0) {
                            // A missing or empty text falls back to the no_track string, so the
                            // title never goes blank because the service sent nothing.
                            trackTitle = radio.getString(R.string.no_track);
                        }
                        else {
                            // Example: the service is Stopped, the title shows "Song A" and "Song
                            // B" arrives; statusText is not no_track, so the title becomes the
                            // empty string instead of "Song B".
                            if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped &&
                                    radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                                trackTitle = "";
                            }
                        }
                        radio.setTrackTitle(trackTitle);
                    }
                    else {
                        if ("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED".equals(action)) {
                        }
                        else {
                            if ("com.mivorio.dev315366.app303239.broadcast.ERROR".equals(action)) {
                                // An error message replaces the track title; without the extra the
                                // title stays as it was.
                                String message = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE");
                                if (message != null) {
                                    radio.setTrackTitle(message);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
