package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the transport controls from audio service broadcasts. It is registered only between the
 * activity's onStart and onStop.
 */
public class Radio43789$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio43789 radio;
	
	public Radio43789$AudioServiceReceiver(Radio43789 radio)
	{
		super();
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Only handle broadcasts while the service is playing our playlist
		String action = intent.getAction();
		// Broadcasts about another playlist are ignored entirely.
		if (radio.isServicePlayingPlaylist())
		{
			if ("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED".equals(action))
			{
				String stringState = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 0);
				
				// Enum.valueOf throws when the state extra is missing or is not a PlaybackState
				// name.
				PlaybackState state = PlaybackState.valueOf(stringState);
				switch (state)
				{
				case Playing:
					radio.updateNowPlaying();
					radio.updatePlayPauseButtons(true);
					if ((radio.progressUpdater != null) && (radio.currentTimeView != null))
					{
						// While playing or preparing, the progress timer runs again, so the blink
						// ends, and the time view is forced visible.
						radio.progressUpdater.start();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				
				case Paused:
					radio.updatePlayPauseButtons(false);
					if (radio.progressUpdater != null)
						radio.progressUpdater.stop();
					break;
					
				case Preparing:
					if (radio.audioService != null)
					{
						// Get the text from the audio service
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					
					radio.updatePlayPauseButtons(true);
					if ((radio.progressUpdater != null) && (radio.currentTimeView != null))
					{
						radio.progressUpdater.start();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (radio.seekBar != null)
						radio.seekBar.setProgress(0);
					radio.setElapsedTime("0:00");
					break;
					
				case Stopped:
					// The seek bar is looked up here because onStop clears the activity's
					// reference to it.
					if (radio.seekBar == null)
						radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
					if (radio.seekBar != null)
						radio.seekBar.setProgress(0);

					radio.setElapsedTime("0:00");

					// Update the state of the play/pause buttons
					radio.updatePlayPauseButtons(false);
					if ((radio.progressUpdater != null) && (radio.currentTimeView != null))
					{
						radio.progressUpdater.start();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					
					// Update the title to blank if we aren't indicating stream error
					if ((radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track)))
						radio.setTrackTitle("");
					break;
					
				default:
					break;
				}
				
				// Allow the list to be updated
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			
			else if ("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED".equals(action))
			{
				if (radio.seekBar != null)
				{
					// The same SEEK_POSITION value (default 0) drives both the seek bar and the
					// elapsed time text.
					int position = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setElapsedTime(TimeFormatter.format(position));
				}
				else
				{
					int elapsed = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
					radio.setElapsedTime(TimeFormatter.format(elapsed));
				}
			}

			else if ("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String trackTitle = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");
				if ((trackTitle == null) || (trackTitle.length() == 0))
				{
					// If the returned value is "" or null, set to no track
					trackTitle = radio.getString(R.string.no_track);
				}
				else if (radio.audioService != null)
				{					
					PlaybackState state = radio.audioService.getState();
					// While stopped, the title is cleared unless it already shows the no_track
					// placeholder.
					if (state ==  PlaybackState.Stopped)
					{
						if ((radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track)))
							trackTitle = "";
					}
				}
				
				// Update the track title text box (clear if stopped)
				radio.setTrackTitle(trackTitle);
			}
			
			else if ("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to do
			}
	
			else if ("com.mivorio.dev315366.app303239.broadcast.ERROR".equals(action))
			{
				String message = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE");
				if (message != null)
				{
					// Display error message in track title area
					radio.setTrackTitle(message);
				}
			}
		}
	}
}
