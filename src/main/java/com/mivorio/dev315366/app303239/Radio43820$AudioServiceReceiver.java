/*
 * Turns the audio service's broadcasts into updates of the Radio43820 controls: the play and pause
 * buttons, the track title, the elapsed-time text, the seek bar, the progress ticker and the list
 * rows. Radio43820.onStart creates and registers one instance for the STATE_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED, TRACK_CHANGED and ERROR actions, and onStop
 * unregisters it. Work is done only while the activity's playlist is the one the service holds. It
 * reaches into package-private activity fields and null-checks them, because onStop clears the
 * seek bar and track title views.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * This BroadcastReceiver listens for audio service state changes, the now playing text changes, track changes,
 * and audio service messages.
 *
 */
public class Radio43820$AudioServiceReceiver extends BroadcastReceiver
{
   /**
    * Set once by the constructor; every branch below reads and writes the activity's fields
    * through it.
    */
   final Radio43820 activity; // The activity

   /**
    * Create a broadcast receiver for receiving media player state changes.
    *
    * @param activity The activity.
    */
   public Radio43820$AudioServiceReceiver(final Radio43820 activity)
   {
      super();
      this.activity = activity;
   }
   
   /**
    * Handle the state change.
    * @param context The context.
    * @param intent The intent containing the updated state.
    */
   @Override
   public void onReceive(Context context, Intent intent)
   {
      // The action selects one of four branches below; any other action falls through and changes
      // nothing.
      String action = intent.getAction();
      // isPlayingPlaylist is false when there is no bound service, when there is no playlist, or
      // when the service holds a playlist that doesn't match this one, so broadcasts about another
      // playlist never touch this screen.
      if (activity.isPlayingPlaylist())
      {
         if( "com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED".equals(action) )
         {
            String stateName = intent.getStringExtra( "com.mivorio.dev315366.app303239.extra.STATE" );
            intent.getIntExtra( "com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 0 );
            // Enum.valueOf throws NullPointerException when the STATE extra is absent, and
            // IllegalArgumentException when the extra doesn't name a PlaybackState constant.
            PlaybackState newState = PlaybackState.valueOf( stateName );
            switch( newState )
            {
               // Preparing resets the shown position to the start, with the seek bar at 0 and the
               // text "0:00", and shows the pause button.
               case Preparing:
                  if (activity.audioService != null)
                  {
                     activity.setTrackTitle(activity.audioService.getNowPlayingText());
                  }
                  activity.updatePlayPauseButtons(true);
                  if (activity.progressTicker != null && activity.currentTimeView != null)
                  {
                     activity.progressTicker.start();
                     activity.currentTimeView.setVisibility(View.VISIBLE);
                  }
                  if (activity.seekBar != null)
                  {
                     activity.seekBar.setProgress(0);
                  }
                  activity.setCurrentTime("0:00");
                  break;
               case Stopped:
                  // onStop clears seekBar, so it is looked up again here before it is reset to 0.
                  if (activity.seekBar == null)
                  {
                     activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                  }
                  if (activity.seekBar != null)
                  {
                     activity.seekBar.setProgress(0);
                  }
                  activity.setCurrentTime("0:00");
                  activity.updatePlayPauseButtons(false);
                  if (activity.progressTicker != null && activity.currentTimeView != null)
                  {
                     activity.progressTicker.start();
                     activity.currentTimeView.setVisibility(View.VISIBLE);
                  }
                  // The title is cleared only when it isn't already the no-track text, so that
                  // message stays on screen after a stop. A null statusText leaves the title as it
                  // is.
                  if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                  {                            
                     activity.setTrackTitle("");
                  }
                  break;
               case Playing:
                  // refreshPlaybackUi resyncs the time text and the buttons from the service, and
                  // it posts the progress updater with a one-second delay if the service reports
                  // that it is playing.
                  activity.refreshPlaybackUi();
                  activity.updatePlayPauseButtons(true);
                  if (activity.progressTicker != null && activity.currentTimeView != null)
                  {
                     activity.progressTicker.start();
                     activity.currentTimeView.setVisibility(View.VISIBLE);
                  }
                  break;
               // Paused starts the blink. Preparing, Stopped and Playing end it.
               case Paused:
                  // Paused shows the play button and stops the ticker, but leaves the time text
                  // and the seek bar at their last values.
                  activity.updatePlayPauseButtons(false);
                  if (activity.progressTicker != null)
                  {
                     activity.progressTicker.stop();
                  }
                  break;
               default:
                  break;
            }
            // Refresh the list rows for the new state.
            BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
            // The adapter is told to redraw after every state change, so rows that render from the
            // playback state follow it.
            if (listAdapter != null)
            {
               listAdapter.notifyDataSetChanged();
            }
         }
         else if( "com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED".equals(action) )
         {
            // The position comes from the SEEK_POSITION extra and defaults to 0. The time text is
            // updated even when the seek bar view isn't available.
            if (activity.seekBar != null)
            {
               int progress = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
               activity.seekBar.setProgress(progress);
               activity.setCurrentTime(TimeFormatter.format(progress));
            }
            else
            {
               int progress = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
               activity.setCurrentTime(TimeFormatter.format(progress));
            }
         }
         else if( "com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) )
         {
            String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");
            // A missing or empty text falls back to the no-track string.
            if (nowPlayingText == null || nowPlayingText.length() == 0)
            {
               nowPlayingText = activity.getString(R.string.no_track);
            }
            else if (activity.audioService != null && 
                  activity.audioService.getState() == PlaybackState.Stopped && 
                  activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
            {
               // Clear the text once playback has stopped.
               nowPlayingText = "";
            }
            activity.setTrackTitle( nowPlayingText );
         }
         else if( !"com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED".equals(action)
               && "com.mivorio.dev315366.app303239.broadcast.ERROR".equals(action) )
         {
            // Only ERROR reaches this branch, and TRACK_CHANGED matches no branch at all. The
            // error message replaces the track title; without an ERROR_MESSAGE extra the title is
            // left unchanged.
            String errorMessage = intent.getStringExtra( "com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE" );
            if( errorMessage != null )
               activity.setTrackTitle(errorMessage);
         }
      }
   }
}
