/*
 * Turns playback broadcasts from the audio service into screen updates on the owning Radio43809
 * activity. State changes set the play/pause buttons, the blinking timer, the seek bar, the clock
 * and the title, then redraw the playlist rows. Position changes move the seek bar and clock,
 * now-playing text replaces the title, and error broadcasts show their message as the title.
 * Nothing happens unless the service is playing the activity's own playlist. The receiver keeps no
 * state and writes through the activity's static helpers and fields.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receiver for listening for messages from AudioService.
 */
public class Radio43809$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose views and service this receiver updates; fixed at construction.
     */
    final Radio43809 radio;

    public Radio43809$AudioServiceReceiver(Radio43809 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // False while the service is unbound or no playlist is loaded, so broadcasts arriving that
        // early are dropped.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is missing.
                switch (PlaybackState.valueOf(state)) {
                    // Shows the pause button, ends blinking and zeroes the seek bar and clock
                    // before any position broadcast arrives.
                    case Preparing:
                        if (radio.audioService != null) {
                            Radio43809.updateTrackTitle(radio, radio.audioService.getNowPlayingText());
                        }
                        Radio43809.updateButtons(radio, true);
                        Radio43809.stopBlinking(radio);
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        Radio43809.updateTime(radio, "0:00");
                        break;
                    case Playing:
                        Radio43809.isSeekBarEnabled();
                        Radio43809.isTimeEnabled();
                        radio.updatePlaybackUi();
                        Radio43809.updateButtons(radio, true);
                        Radio43809.stopBlinking(radio);
                        break;
                    // Shows the play button and stops seekTimer through startBlinking.
                    case Paused:
                        Radio43809.updateButtons(radio, false);
                        Radio43809.startBlinking(radio);
                        break;
                    case Stopped:
                        Radio43809.resetProgress(radio);
                        Radio43809.updateButtons(radio, false);
                        Radio43809.stopBlinking(radio);
                        // Blanks the title only if it differs from the no-track text, so that text
                        // stays visible after stopping.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            Radio43809.updateTrackTitle(radio, "");
                        }
                        break;
                    default:
                        break;
                }
                // Every state broadcast redraws the rows, whichever state it carried.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing SEEK_POSITION extra counts as 0; without a seek bar only the clock
                // text changes.
                if (radio.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    Radio43809.updateTime(radio, Radio43809.formatTime(seekPosition));
                } else {
                    Radio43809.isTimeEnabled();
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
                    Radio43809.updateTime(radio, Radio43809.formatTime(seekPosition));
                }
            } else if ("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio43809.isNowPlayingEnabled();
                String text = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no-track string; real text is blanked while
                // the service is stopped and the title differs from that string, matching the
                // Stopped case above.
                if (text == null || text.length() == 0) {
                    text = radio.getString(R.string.no_track);
                } else {
                    if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                Radio43809.updateTrackTitle(radio, text);
            } else if (!"com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app303239.broadcast.ERROR".equals(action)) {
                // Reached only for ERROR, since TRACK_CHANGED passes through every branch; a null
                // message leaves the title unchanged.
                String message = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE");
                if (message != null) {
                    Radio43809.updateTrackTitle(radio, message);
                }
            }
        }
    }
}
