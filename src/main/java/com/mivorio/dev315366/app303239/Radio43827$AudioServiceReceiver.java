/*
 * Applies playback broadcasts from the audio service to the radio activity's screen, reaching
 * straight into the activity's package-private fields and helpers. Each broadcast is ignored
 * unless the service holds the same playlist the activity shows, so playback of another list never
 * touches this screen. State changes toggle the play and pause buttons, start or stop the position
 * timer and reset the seek bar. Position, now-playing text and error broadcasts update the time
 * and title views.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio43827$AudioServiceReceiver
  extends BroadcastReceiver
{
  final Radio43827 radio;

  public Radio43827$AudioServiceReceiver(Radio43827 radio)
  {
    super();
    this.radio = radio;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Checked before the action is looked at, so even error broadcasts are dropped while the
    // service is unbound or holds a different playlist.
    boolean isPlayerActive = this.radio.isPlayingThisPlaylist();
    if (isPlayerActive)
    {
      if ("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED".equals(action))
      {
        String stateString = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.STATE");
        intent.getIntExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 0);
        // The state extra must carry the exact name of a PlaybackState constant; a missing or
        // unknown name makes valueOf throw instead of reaching the default branch.
        switch (PlaybackState.valueOf(stateString))
        {
          case Preparing:
            if (this.radio.audioService != null)
              this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
            this.radio.updatePlayPauseButtons(true);
            // The timer starts only when both it and the time view exist, and the time view is
            // made visible at the same moment; the stopped and playing branches repeat this rule.
            if (this.radio.positionUpdater != null)
            {
              if (this.radio.currentTimeView != null)
              {
                this.radio.positionUpdater.start();
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
              }
            }
            if (this.radio.seekBar != null)
              this.radio.seekBar.setProgress(0);
            this.radio.setTimeText("0:00");
            break;
          // The activity nulls its seek bar in onStop, so it is looked up again by id here before
          // being reset to zero.
          case Stopped:
            if (this.radio.seekBar == null)
              this.radio.seekBar = (SeekBar) this.radio.findViewById(R.id.seekbar);
            if (this.radio.seekBar != null)
              this.radio.seekBar.setProgress(0);
            this.radio.setTimeText("0:00");
            this.radio.updatePlayPauseButtons(false);
            if (this.radio.positionUpdater != null)
            {
              if (this.radio.currentTimeView != null)
              {
                this.radio.positionUpdater.start();
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
              }
            }
            // The title is blanked on stop unless it already shows the no-track placeholder, which
            // is left in place.
            if ((this.radio.statusText != null) && (!this.radio.statusText.equals(this.radio.getString(R.string.no_track))))
              this.radio.setTrackTitle("");
            break;
          case Playing:
            this.radio.updatePlaybackUi();
            this.radio.updatePlayPauseButtons(true);
            if (this.radio.positionUpdater != null)
            {
              if (this.radio.currentTimeView != null)
              {
                this.radio.positionUpdater.start();
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
              }
            }
            break;
          // Pausing only stops the timer; the seek bar and time text keep their last values.
          case Paused:
            this.radio.updatePlayPauseButtons(false);
            if (this.radio.positionUpdater != null)
              this.radio.positionUpdater.stop();
            break;
          default:
            break;
        }
        // After any state change the list adapter is told to redraw, so rows are rebuilt against
        // the new playback state.
        BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else if ("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED".equals(action))
      {
        // The time text is updated from the position extra whether or not the seek bar exists;
        // only the bar's progress depends on it. The extra defaults to 0 when absent.
        if (this.radio.seekBar != null)
        {
          int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
          this.radio.seekBar.setProgress(seekPosition);
          this.radio.setTimeText(TimeFormatter.format(seekPosition));
        }
        else
        {
          int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
          this.radio.setTimeText(TimeFormatter.format(seekPosition));
        }
      }
      else if ("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");
        // A missing or empty text becomes the no-track placeholder. A non-empty text is blanked
        // instead when the service is stopped and the title is not already the placeholder,
        // matching the clearing done on a stop broadcast.
        if ((nowPlaying == null) || (nowPlaying.length() == 0))
        {
          nowPlaying = this.radio.getString(R.string.no_track);
        }
        else if ((this.radio.audioService != null) && (this.radio.audioService.getState() == PlaybackState.Stopped)
            && (this.radio.statusText != null) && (!this.radio.statusText.equals(this.radio.getString(R.string.no_track))))
        {
          nowPlaying = "";
        }
        this.radio.setTrackTitle(nowPlaying);
      }
      else if ("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED".equals(action))
      {
      }
      else if ("com.mivorio.dev315366.app303239.broadcast.ERROR".equals(action))
      {
        String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE");
        // A broadcast without a message leaves the current title unchanged.
        if (errorMessage != null)
          this.radio.setTrackTitle(errorMessage);
      }
    }
  }
}
