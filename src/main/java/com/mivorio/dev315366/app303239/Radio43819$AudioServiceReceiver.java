/*
 * Passes audio service broadcasts on to the Radio43819 screen, but only while the service is
 * playing the playlist that screen shows. onReceive dispatches on the intent action. Now-playing
 * text updates the title. Position updates move the seek bar and the time label. State changes set
 * the buttons, the blink timer, the title and the time, then redraw the list. Errors replace the
 * title with the message. All work goes through the activity's package-visible fields and helpers
 * such as setTrackTitle, setTimeText and updatePlayButtons, so this receiver holds no state of its
 * own.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio43819$AudioServiceReceiver extends BroadcastReceiver {

	final Radio43819 activity;
	
	/**
	 * Holds the activity that onStart registers this receiver for; every branch reads and writes
	 * that activity's fields directly.
	 */
	public Radio43819$AudioServiceReceiver(Radio43819 radio43819) {
		this.activity = radio43819;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// isPlayingThisPlaylist is false while the service is unbound or holds another playlist,
		// so such broadcasts are dropped entirely.
		if ( this.activity.isPlayingThisPlaylist() ){
			if ( "com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED".equals(action) ) {
				// Nothing to update
			}
			else if ( "com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) ) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");
				// Empty or missing text shows the no_track string instead of a blank title.
				if ( nowPlayingText == null || nowPlayingText.length() == 0 ) {
					nowPlayingText = this.activity.getString(R.string.no_track);
				}
				else {
					// Clear the text once playback has stopped, unless 'No track' is shown.
					if ( this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals( this.activity.getString(R.string.no_track) ) ) {
						nowPlayingText = "";
					}			
				}

				this.activity.setTrackTitle(nowPlayingText);
			}
			else if ( "com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED".equals(action) ) {
				// onStop sets seekBar to null and only the Stopped branch looks it up again, so
				// the time text is updated even without a seek bar.
				if ( this.activity.seekBar != null ) {
					int progress = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(progress);
					this.activity.setTimeText( TimeFormatter.format( progress ) );
				}
				else {
					int currentPosition = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
					this.activity.setTimeText( TimeFormatter.format(currentPosition) );
				}
			}
			else if ( "com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED".equals(action) ) {
				String stateName = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.STATE");
				@SuppressWarnings("unused")
				int playerType = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 0);

				// valueOf throws NullPointerException when the STATE extra is missing and
				// IllegalArgumentException when it names no PlaybackState constant.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch ( state ) {
				// Preparing takes the title from the service, shows pause, starts the blink timer
				// and resets the position to zero.
				case Preparing: {
					if ( this.activity.audioService != null ) {
						// Update track title
						this.activity.setTrackTitle( this.activity.audioService.getTrackTitle() );
					}

					this.activity.updatePlayButtons(true);

					if ( this.activity.progressTimer != null && this.activity.currentTimeView != null ) {
						this.activity.progressTimer.start();
						this.activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					if ( this.activity.seekBar != null ) {
						this.activity.seekBar.setProgress(0);
					}
					this.activity.setTimeText("0:00");
					
					break;
				}
				case Playing: {
					// updatePlaybackUi re-reads position and play state from the service and posts
					// the per-second position updater while playing.
					this.activity.updatePlaybackUi();

					this.activity.updatePlayButtons(true);

					if ( this.activity.progressTimer != null && this.activity.currentTimeView != null ) {
						this.activity.progressTimer.start();
						this.activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				}
				// Paused stops the timer but leaves the time text, so the paused position stays
				// visible.
				case Paused: {
					this.activity.updatePlayButtons(false);

					if ( this.activity.progressTimer != null ) {
						this.activity.progressTimer.stop();
					}
					break;
				}
				case Stopped: {
					// Clear trackbar
					if ( this.activity.seekBar == null ) {
						// The seek bar may still be null after this lookup when the layout has
						// none, hence the second check.
						this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
					}
					if ( this.activity.seekBar != null ) {
						this.activity.seekBar.setProgress(0);
					}
					this.activity.setTimeText( "0:00" );

					this.activity.updatePlayButtons(false);

					if ( this.activity.progressTimer != null && this.activity.currentTimeView != null ) {
						this.activity.progressTimer.start();
						this.activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					// The title is blanked unless it shows the no_track text, the same rule the
					// NOW_PLAYING_TEXT branch applies.
					if ( this.activity.statusText != null && !this.activity.statusText.equals( this.activity.getString(R.string.no_track) ) ) {
						this.activity.setTrackTitle( "" );
					}

					break;
				}
				default:
					break;
				}

				// After every state change the rows are redrawn so each row reflects the new
				// playback state.
				BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
				if ( listAdapter != null ) {
					listAdapter.notifyDataSetChanged();
				}
			}
			else if ( "com.mivorio.dev315366.app303239.broadcast.ERROR".equals(action) ){
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE");
				// A null message keeps the current title.
				if ( errorMessage != null ) {
					this.activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
