/*
 * Radio screen that lists a playlist built from four resource arrays and drives playback through a
 * bound AudioService. onCreate either builds the playlist directly or, for expandable tracks, asks
 * Radio43829_PlaylistManager to load a saved copy. onStart binds the service and registers three
 * receivers that write results back into the shared playlist, seekBar and statusText fields;
 * onStop saves, unbinds and unregisters. Most service commands first check isPlayingPlaylist, so a
 * service on another playlist is left alone. Scroll position lives in the activity preferences,
 * and shuffle and repeat modes in a shared preferences file.
 */
package com.mivorio.dev315366.app303239;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio43829 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog;
     * GET_TRACK_INFO shows a progress dialog while a track info task runs.
     */
    private static final int STOP_DIALOG_ID = 0;
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int GET_TRACK_INFO_DIALOG_ID = 3;

    // Context menu group ids.
    private static final int ACTION_RINGTONE = 1;
    private static final int ACTION_NOTIFICATION = 2;
    private static final int ACTION_ALARM = 3;
    private static final int ACTION_SHARE = 4;
    private static final int ACTION_TRACK_INFO = 6;
    private static final int ACTION_CACHE = 11;
    private static final int ACTION_CACHE_NO_AUTOPLAY = 12;
    private static final int ACTION_CANCEL_CACHE = 13;
    /**
     * onCreateContextMenu adds only the track info, ringtone, notification, alarm and share
     * groups; play, select, pause, stop, reset and the cache groups are still handled in
     * onContextItemSelected.
     */
    private static final int ACTION_PLAY = 14;
    private static final int ACTION_SELECT = 15;
    private static final int ACTION_PAUSE = 16;
    private static final int ACTION_STOP = 17;
    private static final int ACTION_RESET = 18;
    private static final int ACTION_UNCACHE = 19;

    private static boolean firstRun = true;

    private static ThemeHelper themeStyler = new ThemeHelper();

    private Radio43829$PlaylistManagerReceiver playlistManagerReceiver;
    private RadioInfoTask infoTask;
    private View trackInfoView;
    /**
     * Track info text filled into the dialog by onPrepareDialog and carried across recreation by
     * onSaveInstanceState and onCreate; a null or empty string hides that field's heading, line
     * and text.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched. It is set before the progress dialog shows, saved as
     * GettingTrackInfo, and cleared when the fetch cannot start or the activity is destroyed.
     */
    AudioItem pendingItem;
    TrackInfoTask trackInfoTask;
    /**
     * Result of Playlist.isExpandable on the track types and files; it picks loading through the
     * manager in onCreate, reacting in onRestart, and saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * refreshList starts track 0 only while this is true and then clears it; onCreate sets it
     * false.
     */
    boolean needsListRefresh;
    private boolean retainingConfig;
    /**
     * List scroll state read in onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable savedListState;
    private MenuItem refreshMenuItem;
    /**
     * A spinner request made while refreshMenuItem was still null, which onCreateOptionsMenu
     * applies. It is false while a spinner is actually showing.
     */
    private boolean refreshSpinning;
    /**
     * Keeps the refresh item in the options menu; set for expandable playlists.
     */
    private boolean needsRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to list rows to get playlist indices; with 0, list row 4 is playlist index 4.
     */
    private int listOffset;
    Playlist playlist;
    PendingAction pendingRequest;
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text given to setTrackTitle, kept even without a view; the receivers compare it with
     * the no-track string and onSaveInstanceState stores it as StatusText.
     */
    String statusText;
    AudioService audioService;
    private Radio43829$AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    private Radio43829$SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 until onCreate resolves the theme; the share text falls back to the action bar title for
     * this id.
     */
    int themeId = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * serviceBound and bindingRequested keep onStart and playTrack from binding twice; onStop
     * clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindingRequested = false;
    /**
     * Menu switches: only sharing from the context menu is on by default, and the share action in
     * the options menu is off.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = false;
    boolean timeHidden = false;
    /**
     * Created during construction on the main thread, so runnables posted to it from
     * onPrepareDialog run later on that thread.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * audioConnection is the same object given to bindService and to unbindService in onStop,
     * which unbinding requires.
     */
    private ServiceConnection audioConnection = new PlayerConnection43829(this);
    private ServiceConnection cacheConnection = new CacheConnection43829(this);
    ProgressTimer progressTimer = new ProgressTimer(new ProgressCallback(this));
    /**
     * timeUpdater is the runnable updateNowPlaying posts one second ahead while the service is
     * playing.
     */
    Runnable timeUpdater = new TimeUpdater(this);
    
    /**
     * Builds share text for one item: the title, then any of album, artist and year in
     * parentheses, then the URI when shareable. Title Song, album A, year 1999 and no artist give
     * Song (A, 1999). An untitled item uses only its URI, and a null item gives an empty name;
     * every result goes through the listening_to format.
     */
    private String describeItem(AudioItem item)
    {
    	String trackName = "";
    	if (item != null)
    	{
	        String name = item.getTitle();
	        if (name != null && name.length() > 0)
	        {	
	        	trackName = name;
	        	String album = item.getAlbum();
	        	String artist = item.getArtist();
	        	String year = item.getYear();
	        	boolean hasAlbum = album != null && album.length() > 0;
	        	boolean hasArtist = artist != null && artist.length() > 0;
	        	boolean hasYear = year != null && year.length() > 0;
	        	if (hasAlbum || hasArtist || hasYear)
	        	{
		        	trackName += " (";
		        	if (hasAlbum)
		        	{
		        		trackName += album;
		        		if (hasArtist)
		        		{
		        			trackName += ", " + artist;
		        		}
		        		if (hasYear)
		        		{
		        			trackName += ", " + year;
		        		}
		        	}
		        	else if (hasArtist)
		        	{
		        		trackName += artist;
		        		if (hasYear)
		        		{
		        			trackName += ", " + year;
		        		}
		        	}
		        	else if (hasYear)
		        	{
		        		trackName += year;
		        	}
		        	trackName += ")";
	        	}
	        	
	        	// The URI is appended only after a title; the untitled branch below already uses
	        	// the URI as the whole name.
	        	if (item.hasShareableUri())
	        	{
	        		if (trackName.length() > 0)
	        		{
	        			trackName += " ";
	        		}
	        		trackName += item.getUri();
	        	}
	        }
	        else
	        {
	        	String fileName = item.getUri();
	        	if (fileName != null && fileName.length() > 0)
	        	{
	        		trackName = item.getUri();
	        	}
	        }
    	}
    	
    	return getString(R.string.listening_to, trackName);
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid position, a track that is not
     * a live stream, and telephony when the type is ringtone. Each failure shows a long toast;
     * otherwise SetRingtoneService gets the item, the playlist folder and the RingtoneManager
     * type.
     */
    private void setAsRingtone(int position, int ringtoneType)
    {
        // "mounted" is the value of Environment.MEDIA_MOUNTED; any other storage state blocks all
        // three sound types.
        if (!"mounted".equals(Environment.getExternalStorageState()))
        {
            String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
        else if (playlist != null)
        {
            AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
            if (item != null)
            {
                // Live streams are refused for every sound type.
                if (item.getTrackType().isLiveStream())
                {
                    String message = getString(
                            R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType));
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
                else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                {
                    Toast.makeText(this,
                            R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
                else
                {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_FOLDER",
                            playlist.getFolder());
                    intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Radio43829_PlaylistManager to load the saved playlist file, passing the oldest
     * acceptable age in milliseconds. onCreate passes 86400000 (24 hours), or 0 while track info
     * is open or pending; onRestart passes 24 hours.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43829.PlaylistManager.action.LOAD", null,
                this, Radio43829_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43829_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(intent);
    }

    /**
     * Puts the playlist into the list: the first call creates a PlaylistAdapter, later calls hand
     * the new playlist to the existing adapter. Then the scroll position saved by
     * savePlaybackState is restored, and a pending first start may begin playback.
     */
    void refreshList(ListView listView)
    {
        if (listView != null) 
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(
                        this, playlist, R.layout.audio_list_row_radio43829));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(android.content.Context.MODE_PRIVATE);
            if (prefs != null)
            {
                // listIndex and listTop come from savePlaybackState; missing keys give 0 and 0,
                // the top of the list.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Starts track 0 when the service is idle, or when it is stopped and holds a different
            // playlist.
            if (needsListRefresh && playlist != null && audioService != null)
            {
                boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
                // A stopped service already on this playlist keeps its place instead of restarting
                // at track 0.
                if (audioService.isIdle() || (audioService.isStopped() && !playingPlaylist))
                {
                    playTrack(0);
                }
                needsListRefresh = false;
            }
        }
    }
    
    /**
     * Sets the mode on the activity's playlist and on the service's playlist, which may be the
     * same object, then stores the mode name as PLAYLIST_MODE. getPlaylistMode reads the
     * playlists, not this preference.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage)
    {
        if (playlist != null)
        {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
        {
            servicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = 
            getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) 
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) 
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes the preference before returning, ahead of the toast.
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0)
        {
            showToast(toastMessage);
        }
    }

    /**
     * Applies the mode to the service and the playlist and stores REPEAT_MODE. The repeat
     * indicator in onClick reads that preference to choose the next mode, so the stored value is
     * what drives the cycle.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = 
            getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) 
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) 
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0)
        {
            showToast(toastMessage);
        }
    }
    
    /**
     * Reuses one Toast, so rapid toggles replace the text on screen instead of queueing several
     * toasts.
     */
    private void showToast(String toastMessage)
    {
        if (toastMessage != null && toastMessage.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }
    
    /**
     * Shows pause only when isPlaying is true and the service holds this playlist; every other
     * case shows play. Both buttons are looked up lazily and skipped when the layout lacks them.
     */
    void updatePlayButtons(boolean isPlaying)
    {
        boolean playingPlaylist = isPlaying && isPlayingPlaylist();
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (playingPlaylist)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (playingPlaylist)
            {
                pauseButton.setVisibility(View.VISIBLE);   
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Looks the view up on first use; onStop does not clear it, unlike trackTitleView and seekBar.
     */
    void setElapsedText(String text)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null)
        {
            timeCurrentView.setText(text);
        }
    }
    
    /**
     * Plays the track at a playlist position. The index is set on the playlist, the service gets
     * this playlist with auto-play off, and a play intent carrying TRACK_INDEX is started. Without
     * a bound service it binds first; with one it refreshes the display at once.
     */
    void playTrack(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }
        
        // Needs the adapter set by refreshList; the item is read from the adapter at the same
        // position that was set as the playlist index.
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

            // The action and component both come from the bound service, so the intent targets
            // that same service class.
            Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            service.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", position);

            startService(service);
            // Clearing the view makes updateNowPlaying write the title again, since it only sets
            // the title while this reference is null.
            trackTitleView = null;
            if (!serviceBound)
            {
                // bindingRequested stops onStart from starting a second bind while this one is
                // pending.
                bindingRequested = true;
                bindService(service, audioConnection, BIND_AUTO_CREATE);
            }
            else
            {
                updateNowPlaying();
            }
        }
    }
    
    /**
     * Reconciles targetPlaylist with the playlist the service holds, then gives targetPlaylist to
     * the service. If the service holds a different playlist (matches false), the method returns
     * without touching the service. If the service holds the same playlist as a separate object,
     * the service's current track index is copied over first. The playback state is copied in both
     * cases.
     */
    void syncServicePlaylist(Playlist targetPlaylist)
    {
        if (audioService != null && targetPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null)
            {
                Playlist.prepareComparison();
                // isEqualTo compares with the playlist field, not targetPlaylist; the playlist
                // manager receiver assigns the field first, so in those calls both are the same
                // object.
                if (!servicePlaylist.isEqualTo(this.playlist))
                {
                    if (!servicePlaylist.matches(targetPlaylist))
                    {
                        // Playlist doesn't match player playlist, so leave it alone
                        return;
                    }

                   int index = servicePlaylist.getCurrentIndex();
                   // The service's own index is kept only when it points at the item the service
                   // is on. Otherwise the item is searched in targetPlaylist, then by URI; a
                   // current item found at 5 after a reload makes 5 the new index.
                   if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                   {
                       AudioItem current = audioService.getCurrentItem();
                       index = current != null ? targetPlaylist.indexOf(current) : -1;
                       if (index == -1 && current != null)
                       {
                           String trackFile = current.getUri();
                           index = targetPlaylist.indexOfUri(trackFile);   
                       }
                   }
                   // An index of -1, from no current item or no match, leaves targetPlaylist's
                   // index unchanged.
                   if (targetPlaylist.isValidIndex(index))
                   {
                       targetPlaylist.setCurrentIndex(index);
                   }
               }
                targetPlaylist.setPlaybackState(audioService.getState());
            }
            // Reached when the service had no playlist, or one that is equal to the field or
            // matches targetPlaylist.
            audioService.setPlaylist(targetPlaylist);
            audioService.refresh();
        }
    }
    
    void setTrackTitle(String title)
    {
    	// statusText is set before the view lookup so saved state and the receivers' no-track
    	// checks see the newest text even without a view.
    	statusText = title;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }
    
    /**
     * Maps a RingtoneManager type to its display name for toasts; any other value throws
     * IllegalArgumentException, so callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM.
     */
    private String ringtoneTypeName(int ringtoneType)
    {
        String type;
        
        switch(ringtoneType)
        {
        case RingtoneManager.TYPE_RINGTONE:
            type = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            type = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            type = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return type;
    }

    // True when the audio cache holds a file for the given URI.
    boolean isCached(String uri)
    {
        // The checks short-circuit, so getFilePath is only called with a non-empty URI and a
        // connected cache service.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Saves scroll as the first visible row and its pixel offset: row 7 scrolled 20 pixels past
     * the top stores listIndex 7 and listTop -20, which refreshList restores with
     * setSelectionFromTop. The player state name and current index are added when a playlist
     * exists.
     */
    private void savePlaybackState()
    {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child, so the offset is 0.
        int top = (v == null) ? 0 : v.getTop();
        
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
     
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * True when the service holds this playlist, compared with matches, whatever the playback
     * state. Previous, next, the receivers and the now-playing display act on the service only
     * then.
     */
    final boolean isPlayingPlaylist()
    {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    
    /**
     * The timer starts only after timeCurrentView has been found, which setElapsedText does
     * lazily; the elapsed view is made visible along with it.
     */
    void startProgressTimer()
    {
        if (progressTimer != null)
        {
            if (timeCurrentView != null)
            {
                progressTimer.start();
                timeCurrentView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * A device with no TelephonyManager counts as having telephony, so the ringtone option is not
     * blocked then; only PHONE_TYPE_NONE means no phone.
     */
    private boolean hasTelephony()
    {
        boolean hasTelephony;
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
        {
            hasTelephony = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        else
        {
            hasTelephony = true;
        }
        return hasTelephony;
    }

    /**
     * Share text comes from the first source that gives one: the service's now-playing text plus
     * its item's shareable URI, then the playlist's current item through describeItem, then the
     * action bar title. The no-track placeholder is skipped as a title.
     */
    private Intent createShareIntent()
    {
        String trackName = "";
        if (audioService != null && audioService.hasCurrentTrack())
        {
            String name = audioService.getNowPlayingText();
            if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track)))
            {
                trackName = getString(R.string.listening_to, name);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasShareableUri())
            {
                if (trackName.length() > 0)
                {
                    trackName += " ";
                }
                trackName += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            AudioItem item = playlist.getCurrentItem();
            trackName = describeItem(item);
        }
        if (trackName.length() == 0)
        {
            trackName = getString(R.string.listening_to, 
                    ActionBarHelper.getTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackName);
        
        return shareIntent;
    }
    /**
     * With a menu item, the progress view replaces its icon and the pending flag clears; without
     * one, refreshSpinning records the request so onCreateOptionsMenu can show it later.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinning = false;
        }
        else
        {
            refreshSpinning = true;
        }
    }
    
    /**
     * Looks the seek bar up again when needed, since onStop clears it, then puts progress at 0 and
     * elapsed text at 0:00.
     */
    void resetProgress()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setElapsedText("0:00");
    };
    
    /**
     * Clears both the spinner view and any pending request, so a menu built later shows the plain
     * refresh item.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        refreshSpinning = false;
    }

    /**
     * Refreshes title, elapsed time and buttons from the service, and only when the service holds
     * this playlist. The title is written only while trackTitleView is null, which holds on first
     * use and after playTrack or onStop. While playing, timeUpdater is posted to run after 1000
     * ms.
     */
    final void updateNowPlaying()
    {
        if (audioService != null && isPlayingPlaylist())
        {
            if (audioService.hasCurrentTrack()) 
            {
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 means none is known and shows 0:00.
                if (position != -1)
                {
                    setElapsedText(TimeFormatter.format(position));
                }
                else
                {
                    setElapsedText("0:00");
                }
                
                if (audioService.isPlaying() && timeCurrentView != null)
                {
                    timeCurrentView.postDelayed(timeUpdater, 1000L);    
                }
            }
            else
            {
                setElapsedText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }
    
    // PlaylistManager task methods
    
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43829.PlaylistManager.action.SAVE", null,
                this, Radio43829_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43829_playlist.json");

        Radio43829_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void stopProgressTimer()
    {
        if (progressTimer != null)
        {
            progressTimer.stop();
        }
    }
        
    /**
     * Builds a named playlist with automatic expansion, the current playlist mode and repeat off,
     * and hands it to the manager through setCurrentPlaylist. It then starts EXPAND with the
     * resource ids of the four track arrays and asks for a save afterwards. The refresh spinner
     * shows until the receiver hides it.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43829.PlaylistManager.action.EXPAND", null, 
                getApplicationContext(), Radio43829_PlaylistManager.class);

        // This local playlist shadows the field; the field is replaced only when the receiver gets
        // PLAYLIST_EXPANDED.
        Playlist playlist = new PlaylistBuilder(this)
            .setName("Radio43829/radio_playlist_303239_315366_43829")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(this.getClass().getName()).build();
        
        if (playlist != null)
        {
            Radio43829_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID",
                R.array.Radio43829_track_files);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Radio43829_track_titles);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Radio43829_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Radio43829_track_types);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME",
                "Radio43829_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            showRefreshProgress();
        }
        else
        {
            // When building fails, the list is refreshed with the playlist it already had.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();       
            refreshList(getListView());
        }
    }
    
    /**
     * The mode comes from the activity's playlist, then the service, then SEQUENTIAL; the stored
     * PLAYLIST_MODE preference is not read here.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode playlistMode = null;

        if (playlistMode == null)
        {
            if (playlist != null)
            {
                playlistMode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                playlistMode = audioService.getPlaylistMode();
            }
            else
            {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed()
    {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            int id = v.getId();
            if (id == R.id.play)
            {
                // Play hands this playlist to the service and starts from its current index, or
                // from 0 without a playlist.
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                    service.putExtra(
                            "com.mivorio.dev315366.app303239.extra.TRACK_INDEX",
                            playlist != null ?  playlist.getCurrentIndex() : 0);
                    service.putExtra(
                            "com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
                    startService(service);
                    
                    Analytics.trackEvent("Radio", "Play", "Radio43829");
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                
            }
            else if (id == R.id.prev)
            {
                // Previous and next go to the service only when it holds this playlist; otherwise
                // the activity's playlist moves its own index and the list redraws, with nothing
                // played.
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.advance(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                PlaylistMode currentMode = getPlaylistMode();
                // Any mode other than SEQUENTIAL, SHUFFLE included, switches back to SEQUENTIAL.
                if (currentMode == PlaylistMode.SEQUENTIAL)
                {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else
                {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                SharedPreferences repeatPrefs = getSharedPreferences(
                        "com.mivorio.dev315366.app303239.AudioActivity", Context.MODE_PRIVATE);
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
                // stored preference, default OFF. valueOf throws if the stored name is not a
                // RepeatMode constant.
                RepeatMode currentMode = RepeatMode.valueOf(
                        repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (currentMode)
                {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        // The item id is the list row stored by onCreateContextMenu and the group id selects the
        // action. Adding listOffset gives the playlist index. The ringtone, notification, alarm
        // and share groups report handled even when their flag is off.
        int position = item.getItemId();
        boolean handled = false;
        if (position != -1)
        {
            position += listOffset; 
            switch (item.getGroupId())
            {
            case ACTION_RINGTONE:
                if (ringtoneMenuEnabled)
                {
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                handled = true;
                break;
            case ACTION_NOTIFICATION:
                if (notificationMenuEnabled)
                {
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                handled = true;
                break;
            case ACTION_ALARM:
                if (alarmMenuEnabled)
                {
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                handled = true;
                break;
            case ACTION_SHARE:
                // Share starts a plain-text ACTION_SEND with describeItem's text for the row's
                // item, or shows a toast when there is no playlist or item.
                Intent intent = null;
                if (shareMenuEnabled)
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            String trackName = describeItem(audioItem);
                            if (trackName.length() == 0)
                            {
                                trackName = getString(R.string.listening_to, 
                                        ActionBarHelper.getTitle(this, themeId));
                            }
    
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, trackName);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                if (intent != null)
                {
                    startActivity(intent);
                }
                handled = true;
                break;
            case ACTION_PLAY:
                // Play and select both call playTrack with the playlist index and log the same
                // event.
                playTrack(position);
                Analytics.trackEvent("Radio", "Play", "Radio43829");
                handled = true;
                break;
            case ACTION_SELECT:
                playTrack(position);
                Analytics.trackEvent("Radio", "Play", "Radio43829");
                handled = true;
                break;
            case ACTION_PAUSE:
                // Pause and stop act only on the row that is the current track of this playlist
                // inside the service; other rows do nothing but still report handled.
                if (audioService != null && playlist != null 
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case ACTION_STOP:
                if (audioService != null && playlist != null 
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case ACTION_RESET:
                // Reset on the current track rewinds the service and zeroes cached progress. On
                // another row it only zeroes cached progress, which needs the cache service. The
                // list redraws only when one of these ran.
                if (audioService != null && playlist != null) 
                {
                    boolean updateAdapter = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                    {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.processRewindRequest();
                        updateAdapter = true;
                        if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                        updateAdapter = true;
                    }
                    if (updateAdapter)
                    {
                        BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
                        if (baseAdapter != null)
                        {
                            baseAdapter.notifyDataSetChanged();
                        }
                    }
                }
                handled = true;
                break;
            case ACTION_CACHE:
                // Downloads go through the bound cache service when connected; otherwise a
                // DOWNLOAD intent starts the service with AUTOPLAY true. Live streams and items
                // that are not downloadable are skipped.
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
                    {
                        if (audioCacheService != null)
                        {
                             audioCacheService.downloadAudio(audioItem.getUri(), false, true);
                        }
                        else
                        {
                            Intent intent2 = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                            intent2.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", true);
                            startService(intent2);
                        }
                            
                        Analytics.trackEvent("Radio", "Play", "Radio43829");
                    }
                }
                handled = true;
                break;
            case ACTION_CACHE_NO_AUTOPLAY:
                // Same as the cache action, but the intent carries AUTOPLAY false and no analytics
                // event is logged.
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
                    {
                        if (audioCacheService != null)
                        {
                             audioCacheService.downloadAudio(audioItem.getUri(), false, false);
                        }
                        else
                        {
                            Intent intent2 = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                            intent2.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", false);
                            startService(intent2);
                        }
                    }
                }
                handled = true;
                break;
            case ACTION_CANCEL_CACHE:
                // Cancelling needs the bound cache service; without it nothing happens.
                if (playlist != null && audioCacheService != null)
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null)
                    {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                handled = true;
                break;
            case ACTION_UNCACHE:
                // Deleting works with or without the bound service, by a DELETE intent in the
                // second case.
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null)
                    {
                        if (audioCacheService != null)
                        {
                             audioCacheService.deleteAudio(audioItem.getUri());
                        }
                        else
                        {
                            Intent intent2 = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                            startService(intent2);
                        }
                    }
                }
                handled = true;
                break;
            case ACTION_TRACK_INFO:
                // Only records the item and shows the progress dialog; onPrepareDialog starts the
                // fetch.
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null)
                    {
                        audioItem.getTrackType().isLiveStream();
                        pendingItem = audioItem;
                        showDialog(GET_TRACK_INFO_DIALOG_ID);
                    }
                }
                handled = true;
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the screen: inflates the radio controls, hooks up the buttons, applies the theme and
     * background, and restores saved dialog and refresh state. Then it gets a playlist: with the
     * manager idle, an expandable playlist is loaded from its saved file and any other is built
     * from the resource arrays and shown at once. With the manager busy, only the spinner state is
     * restored.
     */
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

    	boolean showTrackInfo = false;
        setContentView(R.layout.audio_list);
        
        ViewStub musicControlsView = (ViewStub)findViewById(R.id.music_controls);
        if (musicControlsView != null)
        {
            musicControlsView.setLayoutResource(R.layout.radio_controls);
            // An inflated id of -1, which is View.NO_ID, keeps the id the inflated layout already
            // has.
            musicControlsView.setInflatedId(-1);
            
            View inflatedView = musicControlsView.inflate();
            if (inflatedView != null)
            {
                TextView trackText = (TextView)inflatedView.findViewById(R.id.track_title);
                if (trackText != null)
                {
                    try 
                    {
                        // parseColor throws IllegalArgumentException for a malformed color string.
                        trackText.setTextColor(android.graphics.Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex)
                    {
                        // Keep the default color.
                    }
                }
            }
            else
            {
                musicControlsView.setVisibility(View.GONE);
            }
        }

        // Buttons found here are cached in the fields that updatePlayButtons also reads.
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null)
        {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        Analytics.init(this);

        if (themeId == -1)
        {
            themeId = ActionBarHelper.getThemeId(this);
        }
        
        // The theme id resolved above is applied to the action bar along with the list style.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.configure(actionBar, false, themeStyler.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            // The background is loaded through BitmapLoader; onDestroy clears it from the view
            // again.
            BitmapLoader.loadScaledBitmap(
                    backgroundImage, getResources(), R.drawable.radio43829_background_image);
        }
        
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null)
        {
            frostingView.setBackgroundColor(2134061875);
        }

        // A saved bundle restores open or pending track info, the title text and refresh state;
        // showTrackInfo then chooses a max age of 0 below.
        if (icicle != null)
        {
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            if (showingTrackInfo)
            {
                showTrackInfo = true;
            }
            pendingItem = (AudioItem)icicle.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
            {
                showTrackInfo = true;
            }
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            // This saved flag is a pending spinner request, applied when the options menu is
            // created.
            refreshSpinning = icicle.getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }
        
        needsListRefresh = false;
        // With the manager not loading, this instance starts its own load or build; otherwise it
        // waits for the manager's broadcasts.
        if (!Radio43829_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(
                    this, R.array.Radio43829_track_types, R.array.Radio43829_track_files);

            if (playlistExpandable)
            {
                // Expandable playlists show the refresh action and are read from the saved file; 0
                // is passed while track info is open or pending.
                needsRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !showTrackInfo ? 
                        86400000L : 0L);  // 24 hours max, or 0 if showingTrackInfo.
            }
            else
            {
                // The playlist field is still null here and the service is bound only in onStart,
                // so getPlaylistMode yields SEQUENTIAL.
                playlist = new PlaylistBuilder(this)
                .setName("Radio43829/radio_playlist_303239_315366_43829")
                .addTracks(this, R.array.Radio43829_track_files,
                        R.array.Radio43829_track_titles,
                        R.array.Radio43829_track_descriptions,
                        R.array.Radio43829_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName()).build();
                refreshList(listView);
            }
        }
        else
        {
            // After recreation the bundle already gave playlistExpandable and needsRefreshAction,
            // so both are computed only on a fresh start.
            if (icicle == null)
            {
                playlistExpandable = Playlist.isExpandable(
                        this, R.array.Radio43829_track_types, R.array.Radio43829_track_files);
                needsRefreshAction = playlistExpandable;
            }

            // An expansion still in progress gets its spinner back.
            if (Radio43829_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }
        
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        
        ReceiverHelper.register(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
    };
    
    /**
     * Builds the row menu only for a valid playlist index. Each entry stores the raw list row as
     * its id, and onContextItemSelected adds listOffset back. The ringtone entry also needs
     * telephony; the other entries follow only their flags.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                menu.add(ACTION_TRACK_INFO, 
                        info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled && hasTelephony())
            {
                menu.add(ACTION_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled)
            {
                menu.add(ACTION_NOTIFICATION, info.position, 
                        0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled)
            {
                menu.add(ACTION_ALARM, info.position, 
                        0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled)
            {
                menu.add(ACTION_SHARE, info.position, 
                        0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * TRACK_INFO inflates its content into trackInfoView, which onPrepareDialog fills each time
     * the dialog shows. GET_TRACK_INFO is a cancellable indeterminate progress dialog, and the
     * stop dialog comes from DialogHelper.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id) 
        {
        case TRACK_INFO_DIALOG_ID:
            LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);

            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new OkClickListener43829(this))
                .setOnCancelListener(new DialogCancelListener43829(this))
                .create();

            break;
        case GET_TRACK_INFO_DIALOG_ID:
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new ProgressCancelListener43829(this));

            dialog = progressDialog;
            return dialog;
        case STOP_DIALOG_ID:
            dialog = DialogHelper.createDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The share provider is set up only when shareActionEnabled, false by default, and its item is
     * removed otherwise. The refresh item stays only while needsRefreshAction, and a spinner
     * requested earlier is shown on it now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                // The provider keeps its share history in share_history.xml and starts with the
                // share text built at menu creation.
                ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(createShareIntent());
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        
        if (needsRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels any track info task and drops the pending item and the service reference; the
     * background image drawables are released from the view.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);

        super.onDestroy();
        
        AudioService audioService = this.audioService;
        
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        this.audioService = null;
        
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id)
    {
        // Adds listOffset to map the row to a playlist index; negative results are ignored.
        int index = position + listOffset; 
        if (index >= 0)
        {   
            playTrack(index);
            
            Analytics.trackEvent("Radio", "Play", "Radio43829");
        }
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        switch (item.getItemId()) 
        {
        case R.id.stop:
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
        case R.id.refresh:
            // Scroll and player state are saved first, then the playlist is rebuilt through
            // expansion.
            savePlaybackState();
            expandPlaylist();
            Analytics.trackEvent("Radio", "Refresh", "Radio43829");
            Analytics.trackEvent("Radio", "Refresh", null);
            handled = true;
            break;
        case R.id.share:
            handled = true;
            startActivity(createShareIntent());
            break;
        // The shuffle items report unhandled, so after the mode is set ActionBarHelper and then
        // the superclass also see them.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            handled = false;
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            handled = false;
            break;
        case R.id.repeat_mode_off:
            // Repeat items need a playlist; without one they pass unchanged to ActionBarHelper and
            // the superclass.
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            else
            {
                handled = false;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            else
            {
                handled = false;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            else
            {
                handled = false;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null)
            {
                AudioService audioService = this.audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        default:
            handled = false;
            break;
        }
        // Items not handled above go first to ActionBarHelper, then to the superclass.
        if (!handled)
        {
            handled = ActionBarHelper.handleMenuItem(this, item);                
        }
        if (!handled)
        {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();
        
        // Scroll and player state are stored each time the screen leaves the foreground;
        // retainingConfig is cleared and set again only by onRetainNonConfigurationInstance.
        savePlaybackState();
        retainingConfig = false;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) 
    {
        super.onPrepareDialog(id, dialog);
        // TRACK_INFO fills five optional fields the same way: non-empty text shows the heading,
        // line and text, while null or empty hides all three. GET_TRACK_INFO starts the fetch for
        // pendingItem each time the progress dialog is shown.
        if (id == TRACK_INFO_DIALOG_ID)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    // A missing title still shows the track_has_no_title text instead of hiding,
                    // unlike the other fields.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        titleText.setText(trackInfoTitle);
                    }
                    else
                    {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null)
                    {
                        artistText.setVisibility(View.GONE);
                    }
                }
                
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null)
                    {
                        albumText.setVisibility(View.GONE);
                    }
                }
                
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null)
                    {
                        yearText.setVisibility(View.GONE);
                    }
                }
                
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // Posted so the scroll runs on the UI thread after the dialog's new
                            // text has been laid out.
                            scrollView.post(new ScrollToBottom(this, scrollView));                            
                        }
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == GET_TRACK_INFO_DIALOG_ID)
        {
            // pendingItem stays set while the fetch runs, so a recreation during it saves the item
            // and restarts the fetch.
            final AudioItem audioItem = pendingItem;
            if (audioItem != null)
            {
                // Live streams are queried by URI with RemoteInfoTask, assets through an asset
                // file descriptor, other items by URI with TrackInfoLoader. The task kept in
                // trackInfoTask is the one onDestroy cancels.
                if (audioItem.getTrackType().isLiveStream())
                {
                    pendingItem = audioItem;
                    TrackInfoResultListener2 resultHandler = new TrackInfoResultListener2(this, audioItem);
                    RemoteInfoTask task = new RemoteInfoTask(resultHandler);
                    trackInfoTask = task;
                    task.execute(audioItem.getUri());
                }
                else
                {
                    pendingItem = audioItem;
                    InfoResultHandler resultHandler = new InfoResultHandler(this, audioItem);
                    if (audioItem.isAsset())
                    {
                        AssetInfoTask task = new AssetInfoTask(resultHandler);
                        trackInfoTask = task;
                        try 
                        {
                            String fileName = audioItem.getUri();

                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            // Asset paths get the playlist folder as prefix: folder audio and URI
                            // a.mp3 open audio/a.mp3; a null or empty folder leaves the URI as is.
                            if (audioFolder != null && !"".equals(audioFolder))
                            {
                                fileName = audioFolder + "/" + fileName;
                            }

                            task.execute(Radio43829.this.getAssets().openFd(fileName));
                        }
                        catch (IOException ex)
                        {
                            // openFd throws IOException when the asset cannot be opened; the task
                            // and pending item are cleared and the error runnable is posted to run
                            // after this method.
                            ex.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null)
                            {
                                handler.post(new InfoErrorPoster(this, audioItem));
                            }
                        }
                    }
                    else
                    {
                        TrackInfoLoader task = new TrackInfoLoader(resultHandler);
                        trackInfoTask = task;
                        task.execute(audioItem.getUri());
                    }
                }
            }
            else
            {
                // With no pending item the error runnable is posted to the handler rather than run
                // inside onPrepareDialog, and an analytics error is logged.
                if (handler != null)
                {
                    handler.post(new NoItemPoster(this));
                }
                Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == STOP_DIALOG_ID)
        {
            DialogHelper.prepareDialog(dialog);
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        
        // Only expandable playlists react: EXPANDED status expands again, SAVED reloads with a
        // 24-hour max age, and any other status changes nothing.
        if (playlistExpandable)
        {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio43829_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume applies it to the list view.
        savedListState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        if (savedListState != null)
        {
            // Applied once and cleared so a later resume does not jump back to an old scroll
            // state.
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityTracker.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks a configuration change in progress; onPause clears it.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Writes the keys onCreate reads back, plus listState for onRestoreInstanceState. The
        // track info scroll offset is measured only while the dialog shows; otherwise it is not
        // saved and onCreate reads 0.
        super.onSaveInstanceState(outState);
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (pendingItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        
        // Stores a pending spinner request, not a spinner that is already visible.
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart()
    {
        // Reads the player type, binds AudioService once with a START intent, and registers the
        // audio, ringtone and playlist manager receivers. onStop unregisters and nulls them, so
        // each start registers fresh ones. updateNowPlaying does nothing until the service is
        // connected and holds this playlist.
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);

        // Skips binding while a bind from playTrack or an earlier start is pending or done.
        if (!serviceBound && !bindingRequested)
        {
            bindingRequested = true;
            Intent intent = new Intent("com.mivorio.dev315366.app303239.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (audioServiceReceiver == null)
        {
            IntentFilter filter 
                    = new IntentFilter("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio43829$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (ringtoneReceiver == null)
        {
            IntentFilter filter 
                    = new IntentFilter("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio43829$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        if (playlistManagerReceiver == null)
        {
            IntentFilter filter 
                    = new IntentFilter(
                            "com.mivorio.dev315366.app303239.Radio43829.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.mivorio.dev315366.app303239.Radio43829.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303239.Radio43829.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.mivorio.dev315366.app303239.Radio43829.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303239.Radio43829.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio43829$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
        updateNowPlaying();
        
        // Each start opens an analytics session that onStop ends.
        Analytics.startSession(this, "Radio");       
    }
    
    @Override
    protected void onStop()
    {
        // Saves an expandable playlist unless the manager is already saving, cancels the info
        // task, unbinds, and unregisters all three receivers. It also forgets cached views so the
        // next start looks them up again.
        super.onStop();

        if (playlistExpandable && !Radio43829_PlaylistManager.isSaving(this))
        {
            savePlaylist();
        }
        
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        
        if (serviceBound)
        {
            unbindService(audioConnection);
            // Both flags clear so the next onStart binds again.
            serviceBound = false;
            bindingRequested = false;
        }
        
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;    
        }
        
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;    
        }
        
        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;    
        }
        
        // A null trackTitleView also lets updateNowPlaying write the title on the next start.
        trackTitleView = null;
        seekBar = null;
        
        hideRefreshProgress();
        
        ActivityTracker.onStop(this);
        
        Analytics.endSession(this);        
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService audioService = this.audioService;
    };
}
