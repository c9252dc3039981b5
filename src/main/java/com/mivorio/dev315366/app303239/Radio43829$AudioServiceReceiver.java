/*
 * Mirrors audio service broadcasts onto the Radio43829 screen, but only while isPlayingPlaylist
 * says the service holds that screen's playlist. The action string picks the branch. A state
 * change updates the title, the play and pause buttons and the progress timer, then redraws the
 * list. A position change updates the seek bar and the elapsed text, and a now-playing text change
 * or an error ends in setTrackTitle. All work goes through the host's package-visible fields and
 * methods, and the constructor supplies the host.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio43829$AudioServiceReceiver extends BroadcastReceiver {

    final Radio43829 host;

    public Radio43829$AudioServiceReceiver(Radio43829 host)
    {
        super();
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Broadcasts that arrive while the service holds another playlist are dropped whole, so
        // this screen never shows another playlist's progress or titles.
        if (host.isPlayingPlaylist()) 
        {
	         if ("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED".equals(action))
	         { 
	             String playbackStateName = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.STATE");
	             intent.getIntExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 0);
	             // The STATE extra must carry the exact name of a PlaybackState constant;
	             // Enum.valueOf throws on a null or unknown name, and nothing here catches it.
	             PlaybackState lastState = PlaybackState.valueOf(playbackStateName);    
	             switch (lastState)
	             {
	             // Preparing means a track is being opened: the title comes from the service when
	             // connected, the pause button shows, and progress restarts at 0 and 0:00.
	             case Preparing:
	                 if (host.audioService != null)
	                 {
	                     host.setTrackTitle(host.audioService.getNowPlayingText());
	                 }
	                 host.updatePlayButtons(true);
	                 host.startProgressTimer();
	                 if (host.seekBar != null)
	                 {
	                     host.seekBar.setProgress(0);
	                 }
	                 host.setElapsedText("0:00");
	                 break;
	             // The title is blanked unless it already reads the no-track string, so that
	             // placeholder survives a stop while a track name is cleared.
	             case Stopped:
	                 host.resetProgress();
	                 host.updatePlayButtons(false);
	                 host.startProgressTimer();
	                 if (host.statusText != null && !host.statusText.equals(host.getString(R.string.no_track)))
	                 {
	                     host.setTrackTitle("");
	                 }
	                 break;
	             case Playing:
	                 host.updateNowPlaying();
	                 host.updatePlayButtons(true);
	                 host.startProgressTimer();
	                 break;
	             // Stopping the timer freezes the elapsed text where playback halted.
	             case Paused:
	                 host.updatePlayButtons(false);
	                 host.stopProgressTimer();
	                 break;
	             default:
	                 break;
	             }
	             // Runs after every state, unlisted ones included, so the list rows redraw with
	             // the new playback state.
	             BaseAdapter adapter = (BaseAdapter)host.getListAdapter();
	             if (adapter != null)
	             {
	                 adapter.notifyDataSetChanged();
	             }
	         }
	         else if ("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED".equals(action))
	         {
	             // Both branches format the same position into elapsed text; only the seek bar
	             // update depends on the view being found.
	             if (host.seekBar != null)
	             {
	                 int currentPosition = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
	                 host.seekBar.setProgress(currentPosition);
	                 host.setElapsedText(TimeFormatter.format(currentPosition));
	             }
	             else
	             {
	                 int currentPosition = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
	                 host.setElapsedText(TimeFormatter.format(currentPosition));
	             }
	         }
	         else if ("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
	         {
	             String newText = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");
	             // Empty or missing text becomes the no-track string. Non-empty text is turned
	             // into an empty title while the service reports Stopped and the title is not the
	             // no-track string, matching the Stopped case above.
	             if (newText != null && newText.length() != 0)
	             {
	                 if (host.audioService != null 
	                         && host.audioService.getState() == PlaybackState.Stopped 
	                         && host.statusText != null && !host.statusText.equals(host.getString(R.string.no_track)))
	                 {
	                     newText = "";
	                 }
	             }
	             else
	             {
	                 newText = host.getString(R.string.no_track);
	             }
	             host.setTrackTitle(newText);
	         }
	         else if (!"com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED".equals(action)
	                 && "com.mivorio.dev315366.app303239.broadcast.ERROR".equals(action))
	         {
	             String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE");
	             if (errorMessage != null)
	             {
	                 host.setTrackTitle(errorMessage);
	             }
	         }
        }
    }
}
