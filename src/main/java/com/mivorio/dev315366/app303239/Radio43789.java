/*
 * Runs the radio screen: a list activity that shows a playlist, drives a bound AudioService
 * through intents and mirrors its state in play controls, title and elapsed time. Expandable
 * playlists are loaded or expanded by Radio43789_PlaylistManager, which answers by broadcast; the
 * receiver then swaps the playlist in and calls back into refreshList and syncServicePlaylist.
 * onStart binds the service and registers three receivers, and onStop undoes both, so service
 * updates arrive only in between. Context menu entries set sounds, share, fetch track info through
 * dialogs 3 then 2, and manage the audio cache.
 */
package com.mivorio.dev315366.app303239;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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

/**
 * List positions from the adapter plus listOffset are used as playlist indexes throughout, and the
 * activity's playlist is compared with the service's through matches to decide whether service
 * state belongs on this screen.
 */
public class Radio43789 extends SherlockListActivity implements View.OnClickListener 
{
	private static boolean sFirstRun = true;

	/**
	 * Static, so one helper is shared by every instance; onCreate asks it for the "list" style to
	 * colour the action bar text.
	 */
	private static ThemeHelper sThemeHelper = new ThemeHelper();

	/**
	 * Registered in onStart only while null and reset to null in onStop, so each start registers
	 * exactly one receiver instance.
	 */
	private Radio43789$PlaylistManagerReceiver playlistManagerReceiver;
	private PlaylistCacheTask43789 trackInfoTask;
	
	///////////////////////
	// Track Info Fields
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog, written in onSaveInstanceState only while that
	 * dialog is showing and read back in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Item whose info is requested: set by the context menu before dialog 3 opens, consumed by
	 * onPrepareDialog, saved as GettingTrackInfo so a pending request survives recreation, and
	 * cleared when an asset cannot be opened or on destroy.
	 */
	AudioItem trackInfoItem;
	/**
	 * These info strings feed dialog 2 in onPrepareDialog, where a null or empty value hides its
	 * heading, divider and text; all are saved and restored with the instance state.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Running info task started by onPrepareDialog for dialog 3; onDestroy cancels it with
	 * interruption and drops the reference.
	 */
	TrackInfoTask trackInfoLoader;

	/**
	 * Set in onCreate from the resource arrays or restored from state; onRestart reloads and
	 * onStop saves the playlist only when it is true.
	 */
	private boolean playlistExpandable;	// can playlist be expanded
	/**
	 * When true, refreshList starts track 0 if the service is idle or stopped on another playlist,
	 * then clears the flag so this happens once.
	 */
	boolean needsPlaylistSync;
	
	/**
	 * Stays -1 until onCreate reads the current display rotation.
	 */
	private int displayRotation = -1;
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause, which resets it.
	 */
	private boolean retainingConfig;
	
	/**
	 * Zero unless changed; added to adapter positions in the click, context menu creation and
	 * context selection handlers.
	 */
	private int listOffset;		// Modify list index by this amount when getting info about items
	
	/**
	 * The activity's own playlist, replaced wholesale when the manager broadcasts a loaded or
	 * expanded playlist; the service may hold a different instance.
	 */
	Playlist playlist;
	PendingAction pendingAction;
	
	/**
	 * List view state held from onSaveInstanceState or onRestoreInstanceState until onResume
	 * applies it and clears it, so it is applied once.
	 */
	private Parcelable savedListState;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and kept null when needRefreshAction
	 * is false, which makes the spinner calls fall back to the deferred flag.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Pending-spinner flag: set when showRefreshProgress runs before the menu exists, consumed by
	 * onCreateOptionsMenu, and saved as StartProgressWhenActionReady so it survives recreation.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether the options menu keeps its refresh item; true whenever the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Read by onPrepareDialog for dialog 2 and by onCreate, where a true value makes the playlist
	 * load pass a max age of 0.
	 */
	boolean showingTrackInfo;
	
	/**
	 * The same connection object is used for the binds in onStart and playTrack and for the unbind
	 * in onStop; Android requires the identical instance to unbind.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection9(this);
	private ServiceConnection cacheConnection = new AudioCacheServiceConnection(this);
	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper.getThemeId, and it is then
	 * passed to the theme and title helpers.
	 */
	int ringtoneTheme = -1;
	private PlayerType playerSource = PlayerType.STREAM;
	
	///////////////////////
	// UI
	SeekBar seekBar;
	/**
	 * Looked up lazily by setElapsedTime; updateNowPlaying also posts positionTicker on it, so no
	 * tick is scheduled while it is null.
	 */
	TextView currentTimeView;
	/**
	 * Created in the constructor; the service receiver starts it on Playing, Preparing and Stopped
	 * and stops it on Paused, and the playlist receiver stops it when the service is paused on
	 * this playlist.
	 */
	ProgressTimer progressUpdater;
	/**
	 * Posted one second later by updateNowPlaying each time the service is found playing.
	 */
	Runnable positionTicker;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text given to setTrackTitle, kept even when no view exists; receivers compare it with
	 * the no_track string to tell an error display from a normal title, and it is saved as
	 * StatusText.
	 */
	String statusText;
	/**
	 * One toast is reused, so a new status message replaces the text of the current toast instead
	 * of queueing behind it.
	 */
	private Toast statusToast = null;
	
	/**
	 * The bound service; binding completes asynchronously, so callers check it for null before
	 * use, and onDestroy sets it to null.
	 */
	AudioService audioService;
	private Radio43789$AudioServiceReceiver audioServiceReceiver;
	/**
	 * onStop unbinds only when this is true, then clears it together with bindRequested.
	 */
	boolean serviceBound = false;
	boolean cacheServiceBound;
	/**
	 * Stops onStart and playTrack from issuing a second bindService while one is already
	 * requested; onStop clears it after unbinding.
	 */
	private boolean bindRequested = false;
	
	/**
	 * When this is null, the cache actions fall back to sending intents that start
	 * AudioCacheService.
	 */
	AudioCacheService audioCacheService;

	private Radio43789$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * These four flags control both which context menu entries are added and whether their
	 * handlers act; ringtone, notification and alarm start disabled and share starts enabled.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * While false, onCreateOptionsMenu removes the share item instead of attaching a
	 * ShareActionProvider.
	 */
	private boolean shareProviderEnabled = false;	
	boolean timeHidden = false;
	
	/**
	 * Created with the activity, so the error tasks posted from onPrepareDialog run on the thread
	 * that created it.
	 */
	private final Handler uiHandler = new Handler();
	
	/**
	 * The timer and ticker are built here, before any lifecycle method, so receivers and
	 * updateNowPlaying always find them.
	 */
	public Radio43789() 
	{
		super();
		progressUpdater = new ProgressTimer(new ProgressCallback2(this));
		positionTicker = new PositionUpdater3(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The tracker is told before the superclass handles the press, which normally finishes the
	 * activity.
	 */
	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Builds the share text for an item in the form title (album, year, comments) uri, with each
	 * part present only when non-empty, wrapped in the listening_to string. Example: title Song,
	 * no album, year 1999, comments live gives Song (1999, live). Without a title the uri alone is
	 * used, and a null item yields an empty description that is still wrapped.
	 */
	private String describeItem(AudioItem item)
	{
		String description = "";
		if (item != null)
		{
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0))
			{
				description = item.getTitle();
				String album = item.getAlbum();
				String year = item.getYear();
				String comments = item.getComments();
				
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				boolean hasComments = ((comments != null) && (comments.length() > 0));
				// Parentheses are added only when at least one of album, year or comments is
				// present, and the parts inside are joined with a comma and space.
				if (hasAlbum || hasYear || hasComments)
				{
					description += " (";
					if (hasAlbum)
					{
						description += album;
						if (hasYear)
							description += ", " + year;
						if (hasComments)
							description += ", " + comments;
					}
					else
					{
						if (hasYear)
						{
							description += year;
							if (hasComments)
								description += ", " + comments;
						}
						else if (hasComments)
							description += comments;
					}
					description += ")";
				}
				
				// The uri is appended after a space only on the titled path and only when the item
				// reports a shareable uri.
				if (item.hasShareableUri())
				{
					if (description.length() > 0)
						description += " ";
					description += item.getUri();
				}
			}
			else
			{
				// With no title, the uri becomes the whole description, and no parentheses are
				// added.
				title = item.getUri();
				if ((title != null) && (title.length() > 0))
					description = item.getUri();
			}
		}
		
		return getString(R.string.listening_to, description);
	}

	/**
	 * Checks preconditions in order (external storage mounted, playlist present, valid index, item
	 * not a live stream, telephony for ringtones) and shows a toast at the first that fails;
	 * otherwise it hands the item, playlist folder and sound type to SetRingtoneService. type must
	 * be one of the three RingtoneManager types, since soundTypeName throws for any other.
	 */
	private void setAsSound(int listIndex, int type)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem audioItem = null;
				if (playlist.isValidIndex(listIndex))
					audioItem = playlist.getItem(listIndex);
				
				if (audioItem != null)
				{
					if (audioItem.getTrackType().isLiveStream())
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
					else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE))
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					else
					{
						Intent setIntent = new Intent(this, SetRingtoneService.class);
						setIntent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_ITEM", audioItem);
						setIntent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setIntent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setIntent);
					}
				}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)), Toast.LENGTH_LONG).show();
	}

	/**
	 * Asks the playlist manager to load Radio43789_playlist.json if it is no older than maxAge
	 * milliseconds; the answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the
	 * playlist receiver.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent loadIntent = new Intent("com.mivorio.dev315366.app303239.Radio43789.PlaylistManager.action.LOAD", null, this, Radio43789_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43789_playlist.json");
		loadIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadIntent);
	}

	/**
	 * Creates the PlaylistAdapter on first use and otherwise swaps its playlist, then restores the
	 * scroll position and performs any pending playlist sync. Nothing happens when listView is
	 * null; the scroll restore itself uses getListView.
	 */
	void refreshList(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43789));
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			
			// Restore the scroll position of the list
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			if (needsPlaylistSync && (playlist != null) && (audioService != null))
			{
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				// Starts track 0 only when the service is idle, or stopped while holding another
				// playlist; a service stopped on this same playlist keeps its position.
				if (audioService.isIdle() || (audioService.isStopped() && !samePlaylist))
					playTrack(0);
				needsPlaylistSync = false;
			}
		}
	}

	/**
	 * Applies the mode to both the activity's and the service's playlist, then stores it under
	 * PLAYLIST_MODE, where currentShuffleMode reads it back. A null or empty message, as passed
	 * from the options menu, shows no toast.
	 */
	private void applyShuffleMode(PlaylistMode mode, String message)
	{
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		
		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlaylist != null)
			servicePlaylist.setPlaylistMode(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ((message != null) && (message.length() > 0))
			showStatus(message);
	}

	/**
	 * Sets the mode on the service and on the activity's playlist and stores it under REPEAT_MODE,
	 * which the repeat indicator click reads to choose the next mode.
	 */
	private void applyRepeatMode(RepeatMode mode, String message)
	{
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ((message != null) && (message.length() > 0))
			showStatus(message);
	}

	/**
	 * Null or empty messages are ignored; otherwise the shared toast is created once and then only
	 * has its text replaced.
	 */
	private void showStatus(String message)
	{
		if ((message != null) && (message.length() > 0))
		{
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (statusToast != null)
			{
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible once both views are found. Pause is shown only when
	 * playing is true and the service holds this playlist; for example, playing=true while the
	 * service plays another playlist still shows play.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		boolean showPause = playing && isServicePlayingPlaylist();
		
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true only when the cache service is bound, the uri is non-empty and a file exists at
	 * the path the cache service gives for it; null or empty uris return false before the service
	 * is asked.
	 */
	boolean isTrackCached(String uri)
	{
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Marks listIndex as current on the activity playlist, reads the item through the list
	 * adapter, so refreshList must have set the adapter, and only when the service is connected
	 * hands it the playlist and sends a play intent carrying the index. An unbound service is
	 * bound with that same intent; a bound one refreshes the display at once.
	 */
	void playTrack(int listIndex)
	{
		if (playlist != null)
			playlist.setCurrentIndex(listIndex);
		
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(listIndex);
		if ((audioItem != null) && (audioService != null))
		{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", listIndex);
			startService(playIntent);
			// Clearing the cached view makes updateNowPlaying look the title view up again and
			// reload the title from the service.
			trackTitleView = null;
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
				updateNowPlaying();
		}
	}

	// Hands the new playlist to the service, keeping the service's current track selected
	void syncServicePlaylist(Playlist newPlaylist)
	{
		// When the service has no playlist, the new one is handed over directly without adjusting
		// its current index.
		if ((audioService != null) && (newPlaylist != null))
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.prepareComparison();
				// Callers pass the activity's playlist, so when the service already holds an equal
				// playlist the current index is left alone and only the playback state is copied.
				if (!servicePlaylist.isEqualTo(playlist))
				{
					// A playlist that does not match is a different list; the service is left
					// untouched, with no setPlaylist or refresh.
					if (!servicePlaylist.matches(newPlaylist))
						return;
					
					// The service's index is trusted only when it points at the item the service
					// is actually playing; otherwise that item is looked up in the new playlist.
					// Example: the service plays the item it had at index 4 and the new playlist
					// holds it at 2, so indexOf returns 2 and 2 becomes current.
					int servicePlayingIndex = servicePlaylist.getCurrentIndex();
					if ((servicePlayingIndex == -1) || !AudioItem.isSameItem(servicePlaylist.getItem(servicePlayingIndex), audioService.getCurrentItem()))
					{
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null)
						{
							servicePlayingIndex = newPlaylist.indexOf(serviceItem);
							
							// If this item doesn't exist, try to find it by its uri instead
							if (servicePlayingIndex == -1)
								servicePlayingIndex = newPlaylist.indexOfUri(serviceItem.getUri());
						}
						else
							servicePlayingIndex = -1;
					}
					
					// A missing item leaves -1, and the current index is changed only when
					// isValidIndex accepts the value.
					if (newPlaylist.isValidIndex(servicePlayingIndex))
						newPlaylist.setCurrentIndex(servicePlayingIndex);
				}
				// Copying the service's state lets the list rows show whether the current track is
				// playing, paused or stopped.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * The view is looked up lazily because onStop and the receivers may run before or after the
	 * controls exist.
	 */
	void setElapsedTime(String time)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(time);
	}

	/**
	 * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
	 * for any other value.
	 */
	private String soundTypeName(int type)
	{
		String name;
		switch (type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * statusText is updated even when the view cannot be found, so the saved state still carries
	 * the last title.
	 */
	void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Builds an empty template with the name, automatic expand mode, current shuffle mode, repeat
	 * off and this class as owner, then asks the manager to fill it from the four resource arrays
	 * and save the result. The answer arrives as PLAYLIST_EXPANDED or ERROR, and both hide the
	 * spinner started here. If the builder returns null, a toast is shown and the list is redrawn
	 * with the current playlist.
	 */
	final void expandPlaylist()
	{
		Intent expandIntent = new Intent("com.mivorio.dev315366.app303239.Radio43789.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio43789_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this).setName("Radio43789/radio_playlist_303239_315366_43789")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(currentShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (newPlaylist != null)
		{
			// The template is placed in the manager's static slot before the request is sent, so
			// the slot already holds it when the request goes out.
			Radio43789_PlaylistManager.setPlaylist(newPlaylist);
			expandIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43789_track_files);
			expandIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43789_track_titles);
			expandIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43789_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43789_track_types);
			expandIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43789_playlist.json");
			expandIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Prefers the stored PLAYLIST_MODE; an unknown stored name is treated as absent. The fallback
	 * order is the activity's playlist, then the service, then SEQUENTIAL.
	 */
	final PlaylistMode currentShuffleMode()
	{
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
		String storedMode = (prefs != null) ? prefs.getString("PLAYLIST_MODE", null) : null;
		if (storedMode != null)
		{
			try
			{
				mode = PlaylistMode.valueOf(storedMode);
			}
			catch (IllegalArgumentException e)
			{
				mode = null;
			}
		}
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * Stores the first visible position and the pixel offset of its row so refreshList can restore
	 * the exact scroll. Example: item 7 first with its top 35 pixels above the list stores 7 and
	 * -35, and setSelectionFromTop(7, -35) recreates that view. The player state and current track
	 * are stored only when a playlist exists.
	 */
	private void savePlaybackState()
	{
		int index = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = (firstChild == null) ? 0 : firstChild.getTop();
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
	 * True whenever the service holds a playlist matching ours, whatever its playback state; the
	 * control handlers use it to decide between commanding the service and changing the local
	 * playlist.
	 */
	final boolean isServicePlayingPlaylist()
	{
		return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager is treated as telephony present; only PHONE_TYPE_NONE counts as
	 * absent.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Picks the share text in this order: the service's now-playing text, unless it is the
	 * no_track string, followed by the current item's shareable uri; otherwise the activity's
	 * current item through describeItem; and if still empty, listening_to with the action bar
	 * title. A service track with only the no_track text and no shareable uri therefore falls
	 * through to the title.
	 */
	private Intent buildShareIntent()
	{
		String messageText = "";
		if ((audioService != null) && audioService.hasCurrentTrack())
		{
			String nowPlaying = audioService.getNowPlayingText();
			if ((nowPlaying != null) && (nowPlaying.length() > 0) && !nowPlaying.equals(getString(R.string.no_track)))
				messageText = getString(R.string.listening_to, nowPlaying);
			
			AudioItem currentItem = audioService.getCurrentItem();
			if ((currentItem != null) && currentItem.hasShareableUri())
			{
				if (messageText.length() > 0)
					messageText += " ";
				messageText += currentItem.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
			messageText = describeItem(playlist.getCurrentItem());
		
		if (messageText.length() == 0)
			messageText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, ringtoneTheme));
		
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageText);
		return shareIntent;
	}

	/**
	 * Before the menu exists the request is remembered in refreshInProgress, and
	 * onCreateOptionsMenu replays it once the item is found.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else
			refreshInProgress = true;	// Show the progress once the menu item exists
	}

	/**
	 * Clears both the spinner and the pending flag, so a later menu creation will not show it
	 * again.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshInProgress = false;
	}

	/**
	 * Acts only when the service holds this playlist. The title is reloaded only when the cached
	 * title view is null, which happens after playTrack or onStop; otherwise the receivers keep it
	 * current. A position of -1 shows 0:00, and while playing a position tick is scheduled one
	 * second ahead.
	 */
	final void updateNowPlaying()
	{
		if ((audioService != null) && isServicePlayingPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				
				int position = audioService.getPosition();
				if (position != -1)
					setElapsedTime(TimeFormatter.format(position));
				else
					setElapsedTime("0:00");
				
				if (audioService.isPlaying() && (currentTimeView != null))
					currentTimeView.postDelayed(positionTicker, 1000L);
			}
			else
				setElapsedTime("0:00");
			
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Shares the manager's static slot with expandPlaylist: the current playlist is stored there
	 * before the save request is sent.
	 */
	final void savePlaylist()
	{
		Intent saveIntent = new Intent("com.mivorio.dev315366.app303239.Radio43789.PlaylistManager.action.SAVE", null, this, Radio43789_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43789_playlist.json");
		Radio43789_PlaylistManager.setPlaylist(playlist);
		startService(saveIntent);
	}
	
	/**
	 * Play, pause and stop send the service's own actions and do nothing until the service is
	 * bound. Previous and next go to the service when it holds this playlist and otherwise only
	 * move the local selection and redraw the rows. The indicator boxes toggle shuffle and cycle
	 * repeat.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent startPlaying = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Play resumes at the playlist's current index, or 0 when there is no
					// playlist.
					startPlaying.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					startPlaying.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
					startService(startPlaying);
					Analytics.trackEvent("Radio", "Play", "Radio43789");
				}
			}
			
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			}
			
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			}
			
			else if (id == R.id.prev)
			{
				if (isServicePlayingPlaylist())
				{
					Intent nextIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(nextIntent);
				}
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isServicePlayingPlaylist())
				{
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				}
				else if (playlist != null)
				{
					playlist.advance(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			
			else if (id == R.id.indicator_shuffle_box)
			{
				PlaylistMode mode = currentShuffleMode();
				// Any mode other than SEQUENTIAL counts as on, so the toggle switches it to
				// SEQUENTIAL.
				if (mode == PlaylistMode.SEQUENTIAL)
					applyShuffleMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				else
					applyShuffleMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
			}
			
			else if (id == R.id.indicator_repeat_box)
			{
				// The next repeat mode comes from the stored preference, not the service: OFF goes
				// to ONE_TRACK, then ALL_TRACKS, then back to OFF; a missing or unknown stored
				// value counts as OFF.
				RepeatMode mode = RepeatMode.OFF;
				SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
				String storedRepeat = (prefs != null) ? prefs.getString("REPEAT_MODE", null) : null;
				if (storedRepeat != null)
				{
					try
					{
						mode = RepeatMode.valueOf(storedRepeat);
					}
					catch (IllegalArgumentException e)
					{
						mode = RepeatMode.OFF;
					}
				}
				switch (mode)
				{
				case OFF:
					applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Each item id holds the adapter position it was added for and the group id selects the
	 * action. Groups 1 to 4 and 6 come from onCreateContextMenu; the others are handled here as
	 * well. Every listed group reports the event as handled, even when its permission flag or
	 * state checks stop it from acting.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;
		int index = item.getItemId();

		if (index != -1)
		{
			// Example: with listOffset 0, the row at adapter position 3 addresses playlist index
			// 3.
			int listIndex = listOffset + index;
			int groupId = item.getGroupId();
			switch (groupId)
			{
			case 1:
				if (ringtoneAllowed)
					setAsSound(listIndex, RingtoneManager.TYPE_RINGTONE);
				handled = true;
				break;
			
			case 2:
				if (notificationAllowed)
					setAsSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
				handled = true;
				break;
				
			case 3:
				if (alarmAllowed)
					setAsSound(listIndex, RingtoneManager.TYPE_ALARM);
				handled = true;
				break;
				
			case 4:
				if (shareAllowed)
				{
					Intent shareIntent = null;
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null)
						{
							String messageText = describeItem(audioItem);
							if (messageText.length() == 0)
								messageText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, ringtoneTheme));
							
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain"); //set to text/plain
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageText);
						}
						else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					
					if (shareIntent != null)
						startActivity(shareIntent);
				}
				handled = true;
				break;

			// Stores the item and opens progress dialog 3; onPrepareDialog for that dialog starts
			// the info task.
			case 6:	// Track info...
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null)
					{
						audioItem.getTrackType().isLiveStream();
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}
				handled = true;
				break;

			case 11:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null)
					{
						// Downloads the item and plays it when done, through the bound cache
						// service or, when it is unbound, through a DOWNLOAD intent with AUTOPLAY
						// true; live streams are skipped.
						if (audioItem.isDownloadable())
						{
							// Play this track after cacheing
							if (!audioItem.getTrackType().isLiveStream())
							{
								if (audioCacheService != null)
									audioCacheService.downloadAudio(audioItem.getUri(), false, true);
								else
								{
									Intent downloadIntent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
									downloadIntent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", true);
									startService(downloadIntent);
								}
								Analytics.trackEvent("Radio", "Play", "Radio43789");
							}
						}
					}	
				}
				handled = true;
				break;
				
			case 12:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null)
					{
						// Same path as the download-and-play group, but with autoplay false, so
						// the file is only cached.
						if (audioItem.isDownloadable())
						{
							// Just cache this audio item
							if (!audioItem.getTrackType().isLiveStream())
							{
								if (audioCacheService != null)
									audioCacheService.downloadAudio(audioItem.getUri(), false, false);
								else
								{
									Intent downloadIntent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
									downloadIntent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", false);
									startService(downloadIntent);
								}
							}
						}
					}				
				}
				handled = true;
				break;
			
			// Cancelling needs the bound cache service; unlike downloads there is no intent
			// fallback, so nothing happens while it is unbound.
			case 13:	// Cancel download
				if (playlist != null)
				{
					// We need the audio cache service to dequeue the download
					if (audioCacheService != null)
					{
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null)
							audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				handled = true;
				break;

			case 14:	// Play (live stream)...
				playTrack(listIndex);
				Analytics.trackEvent("Radio", "Play", "Radio43789");
				handled = true;
				break;
				
			case 15:	// Play cached file...
				playTrack(listIndex);
				Analytics.trackEvent("Radio", "Play", "Radio43789");
				handled = true;
				break;
				
			// Pause and stop apply only when the service holds this playlist and the chosen row is
			// its current item.
			case 16:	// Pause command
				if (audioService != null)
				{
					if (playlist != null)
					{
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex))	// Does the audioService playlist match this playlist?
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent resumeIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(resumeIntent);
						}
					}
				}
				handled = true;
				break;
			
			case 17:	// Stop command
				if (audioService != null)
				{
					if (playlist != null)
					{
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex))	// Does the audioService playlist match this playlist?
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent pauseIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(pauseIntent);
						}
					}
				}
				handled = true;
				break;
			
			// For the service's current item the service rewinds and the cached progress is
			// zeroed; for any other item only the cache progress is zeroed, which needs the cache
			// service. The rows are redrawn only when one of these ran.
			case 18:	// Reset the saved position
				boolean allow = false;
				if (audioService != null)
				{
					if (playlist != null)
					{
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex))	// Does the audioService playlist match this playlist?
						{
							allow = true;
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.processRewindRequest();
							if (audioCacheService != null)
								audioCacheService.setProgress(playlist.getUri(listIndex), 0);
						}
						else if (audioCacheService != null)
						{
							allow = true;
							audioCacheService.setProgress(playlist.getUri(listIndex), 0);
						}
					}
				}
				
				if (allow)
				{
					// Allow the list to be updated
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				handled = true;
				break;

			// The cached file is deleted through the bound cache service or, when unbound, through
			// a DELETE intent.
			case 19:	// Remove from the cache
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null)
					{
						if (audioCacheService != null)
						{
							String trackName = audioItem.getUri();
							audioCacheService.deleteAudio(trackName);
						}
						else
						{
							String trackName = audioItem.getUri();
							Intent deleteIntent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", trackName);
							startService(deleteIntent);
						}
					}
				}
				handled = true;
				break;
									
			default:
				// Groups not listed return the superclass result at once and skip the handled
				// check below.
				return super.onContextItemSelected(item);
			}
		}

		// Every listed group sets handled, so this fallback runs only for an item id of -1.
		if (!handled)
			handled = super.onContextItemSelected(item);
		
		return handled;
	}

	/**
	 * Inflates the radio controls into the stub, wires the buttons, applies the theme and
	 * background, restores saved dialog and title state, then either builds the playlist at once
	 * or starts or waits for a manager load. It finally records the display rotation.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null)
        {
        	viewStub.setLayoutResource(R.layout.radio_controls);
        	// The inflated id is set to -1 (View.NO_ID), so the inflated controls keep the id from
        	// their own layout.
        	viewStub.setInflatedId(-1);
        	View controlsView = viewStub.inflate();
        	if (controlsView != null)
        	{
        		TextView textView = (TextView)controlsView.findViewById(R.id.track_title);
        		if (textView != null)
        		{
        			try
        			{
        				textView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
        			}
        			catch (IllegalArgumentException e)
        			{
        				// If the color string was not valid, do nothing
        			}
        		}
        	}
        	else
        		viewStub.setVisibility(View.GONE);
        }
        
        // Buttons are looked up only when not yet cached; onClick dispatches on the view id.
        if (playButton == null)
        	playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
        	playButton.setOnClickListener(this);

        if (pauseButton == null)
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
        	pauseButton.setOnClickListener(this);
        
        if (stopButton == null)
        	stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null)
        	stopButton.setOnClickListener(this);

        Analytics.init(this);

        if (ringtoneTheme == -1)
        	ringtoneTheme = ActionBarHelper.getThemeId(this);
        
        ActionBar bar = getSupportActionBar();
        if (bar != null)
        {
			int textColor = sThemeHelper.getStyle(this, "list");
			ActionBarHelper.configure(bar, false, textColor);
			ActionBarHelper.applyTheme(this, bar, ringtoneTheme);
        }
        
        ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
			BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio43789_background_image);
		
		View view = findViewById(R.id.background_frosting);
		if (view != null)
			view.setBackgroundColor(0x7F333333);
		
		boolean gettingTrackInfo = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved item means a track info request was still pending, which later makes the
			// playlist load pass a max age of 0.
			if (trackInfoItem != null)
				gettingTrackInfo = true;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The restored title is shown again at once, before any service update arrives.
			if (statusText != null)
				setTrackTitle(statusText);
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		needsPlaylistSync = false;
		// If the manager is already loading or expanding, no new request is sent; the result will
		// reach the playlist receiver registered in onStart.
		boolean isLoading = Radio43789_PlaylistManager.isLoadingOrExpanding(this);
		if (!isLoading)	// If nothing is happening, we can use generated playlist
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio43789_track_types, R.array.Radio43789_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				boolean restoringFromRotation = (!showingTrackInfo && !gettingTrackInfo);
				// Unless a track info dialog is showing or pending, a stored playlist up to
				// 86400000 ms (24 hours) old is accepted; otherwise 0 is passed as the max age.
				long maxAge = restoringFromRotation ? 86400000L : 0;
				loadPlaylist(maxAge);
			}
			else
			{
				// Build the playlist from the track resources
				PlaylistBuilder builder = new PlaylistBuilder(this);
				builder.setName("Radio43789/radio_playlist_303239_315366_43789");
				playlist = builder.addTracks(this, R.array.Radio43789_track_files, R.array.Radio43789_track_titles, R.array.Radio43789_track_descriptions, R.array.Radio43789_track_types)
						   .setExpandMode(ExpandMode.AUTOMATIC)
						   .setPlaylistMode(currentShuffleMode())
						   .setRepeatMode(RepeatMode.OFF)
						   .setOwner(getClass().getName())
						   .build();
				
				refreshList(listView);
			}
		}
		else // Otherwise, just do loading or expanding
		{
			// On a fresh start the flags are computed here; after recreation the restored values
			// are kept.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio43789_track_types, R.array.Radio43789_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			// The spinner request is deferred through refreshInProgress if the menu is not built
			// yet.
			if (Radio43789_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		
		// This causes the phone volume buttons to be the default for music (not ringtone)
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		AppInitializer.init(this);
				
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null)
		{
			// Save this display so that when the next configuration change occurs,
			// we can see if the display rotation has changed
			this.displayRotation = display.getRotation();
		}
    }

	/**
	 * Menu items carry the raw adapter position as their id, and onContextItemSelected adds
	 * listOffset again. An invalid index adds no items. The ringtone entry also requires
	 * telephony, and each entry is added only when its permission flag is set.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int listIndex = adapterMenuInfo.position + listOffset;
		if ((playlist != null) && (playlist.isValidIndex(listIndex)))
		{
			AudioItem audioItem = playlist.getItem(listIndex);
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (ringtoneAllowed && hasTelephony())
				menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			
			if (notificationAllowed)
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			
			if (alarmAllowed)
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			
			if (shareAllowed)
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
		}
	}
	
	/**
	 * Dialog 3 is the indeterminate wait shown while info loads, dialog 2 shows the result, and
	 * dialog 0 comes from DialogHelper. The inflated view of dialog 2 is kept in trackInfoView for
	 * onPrepareDialog and onSaveInstanceState.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case 2:	// Track info
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
						  .setTitle(R.string.track_info_dialog_title)
						  .setView(trackInfoView)
						  .setPositiveButton(android.R.string.ok, new ResetFlagOnClick43789(this))
						  .setOnCancelListener(new ResetFlagOnCancel43789(this)).create();
			break;
			
		case 3:
			// This is the dialog that indicates we are waiting for track info
			ProgressDialog progress = new ProgressDialog(this);
	        progress.setMessage(getString(R.string.getting_track_info));
	        progress.setIndeterminate(true);
	        DialogInterface.OnCancelListener onCancel = new CancelTrackInfoListener43789(this);
	        progress.setOnCancelListener(onCancel);
	        dialog = progress;
			break;
			
		case 0:
			dialog = DialogHelper.createDialog(this);
			break;
			
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}	

	/**
	 * The share intent is built once when the menu is created, so the provider shares the text as
	 * it was at that moment. The refresh item is kept only when needRefreshAction is set, and a
	 * deferred spinner is shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (shareProviderEnabled)
		{
			// Look for the share action item
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml"); 
				Intent shareIntent = buildShareIntent();
				shareProvider.setShareIntent(shareIntent);
			}
		}
		else	// Don't show the share item if not enabled
			menu.removeItem(R.id.share);

		ActionBarHelper.addMenuItems(inflater, menu);
		
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
				showRefreshProgress();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
				
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the info task with interruption and drops the service, item and background image
	 * references.
	 */
	@Override
	protected void onDestroy() 
	{
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService tempService = audioService;
		
		if (trackInfoLoader != null)
		{
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		trackInfoItem = null;
		audioService = null;
		
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }	

	/**
	 * Negative indexes are ignored; any other row starts playback through playTrack.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		int listIndex = listOffset + position;
		if (listIndex >= 0)
		{
			playTrack(listIndex);
			Analytics.trackEvent("Radio", "Play", "Radio43789");
		}
        super.onListItemClick(listView, view, position, id);
    }
	
	/**
	 * Unhandled items fall through to ActionBarHelper and then the superclass. The shuffle items
	 * leave handled false, so they are also passed on after being applied. Repeat items act only
	 * when a playlist exists. Refresh saves the scroll state first so refreshList can restore it
	 * after expansion.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
		// Whatever the playlist state, this item ends with the no_current_track toast.
		case R.id.goto_current_track:
			if (playlist != null)
			{
				AudioService service = audioService;
			}
			
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();				
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			applyShuffleMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			applyShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
	
		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				applyRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
			
		case R.id.stop:
			if (audioService != null)
			{
				Intent pauseIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(pauseIntent);
			}
			handled = true;
			break;
			
		case R.id.share:
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
			
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio43789");
			Analytics.trackEvent("Radio", "Refresh", null);
			handled = true;
			break;
		}

		if (!handled)
			handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		
		return handled;
	}


	/**
	 * The scroll position and player state are persisted on every pause, so they are current when
	 * refreshList or a later start reads them.
	 */
	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);
		super.onPause();
		savePlaybackState();
		retainingConfig = false;
	}

	/**
	 * For dialog 2, each info section is shown or hidden depending on whether its text is empty.
	 * For dialog 3, the info task is chosen: live streams query the uri remotely, assets are read
	 * through a file descriptor, and other items load from their uri.
	 */
	@Override
    protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			// If we're showing the track info, we may need to set the text
			if (showingTrackInfo && (trackInfoView != null))
			{
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null)
				{
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
						textView.setText(trackInfoTitle);
					else
						textView.setText(getString(R.string.track_has_no_title));
				}
				
				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist == null) || (trackInfoArtist.length() <= 0))
				{
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				else
				{
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum == null) || (trackInfoAlbum.length() <= 0))
				{
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				else
				{
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear == null) || (trackInfoYear.length() <= 0))
				{
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				else
				{
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() <= 0))
				{
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				else
				{
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription == null) || (trackInfoDescription.length() <= 0))
				{
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				else
				{
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						// Only the description section schedules the scroll task, posted to the
						// scroll view so it runs after this prepare pass finishes.
						ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null)
							sv.post(new ScrollToPositionTask43789(this, sv));
					}
				}
			}
		}
		else if (id == 3)
		{
			if (trackInfoItem != null)
			{
				AudioItem audioItem = trackInfoItem;

				trackInfoItem = audioItem;
				if (audioItem.getTrackType().isLiveStream())
				{
					UrlInfoCallback callback = new UrlInfoCallback(this, audioItem);
					RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
					trackInfoLoader = remoteTask;
					remoteTask.execute(audioItem.getUri());
				}
				else
				{
					TrackInfoCallback43789 callback = new TrackInfoCallback43789(this, audioItem);
					if (audioItem.isAsset())
					{
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						trackInfoLoader = assetTask;
						try
						{
							// The asset path gets the playlist folder as a prefix when one is set;
							// for example, folder radio and uri a.mp3 open radio/a.mp3.
							String fileName = audioItem.getUri();
							String podcastFolder = playlist != null ? playlist.getFolder() : null;

							// Prepend the playlist folder if there is one
							if ((podcastFolder != null) && (!"".equals(podcastFolder)))
								fileName = podcastFolder + '/' + fileName;

							AssetManager assets = getAssets();
							AssetFileDescriptor fileDescriptor = assets.openFd(fileName);
							assetTask.execute(fileDescriptor);
						}
						catch (IOException ioe)
						{
							// On failure the task and item are cleared and an error task is posted
							// to uiHandler instead of being run here.
							ioe.printStackTrace();
							trackInfoLoader = null;
							trackInfoItem = null;
							
							if (uiHandler != null)
								uiHandler.post(new TrackInfoErrorTask43789(this, audioItem));
						}
					}
					else
					{
						TrackInfoLoader loaderTask = new TrackInfoLoader(callback);
						trackInfoLoader = loaderTask;
						loaderTask.execute(audioItem.getUri());
					}
				}
			}
			else
			{
				// Without an item no task is started; an error task is posted and the failure is
				// logged to analytics.
				if (uiHandler != null)
					uiHandler.post(new UnableToGetInfoTask43789(this));
				Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == 0)
			DialogHelper.prepareDialog(dialog);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	/**
	 * Only for expandable playlists, the manager's recorded status chooses the next step: EXPANDED
	 * expands again, SAVED reloads with a 24-hour max age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() 
	{
		super.onRestart();
		if (playlistExpandable)
		{
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio43789_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		// The list state is only held here; onResume applies it once the activity resumes.
		savedListState = state.getParcelable("listState");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (savedListState != null)
		{
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		ActivityTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Saves the list state, the pending info item, all info texts, the dialog scroll offset (only
	 * while the info dialog is showing), the refresh flags, the expandable flag and the title.
	 */
	@Override
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		savedListState = getListView().onSaveInstanceState();
		state.putParcelable("listState", savedListState);
		if (trackInfoItem != null)
			state.putParcelable("GettingTrackInfo", trackInfoItem);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		if (showingTrackInfo && (trackInfoView != null))
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		
		state.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}
	
	/**
	 * Binds once per start and registers the three receivers, each only while its field is null;
	 * all are paired with the unbind and unregister calls in onStop. updateNowPlaying then
	 * refreshes the controls if the service is already connected.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		
		ActivityTracker.onStart(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), ringtoneTheme);
		
		// Remember the user's preferred source for the player
		playerSource = PodcastPreferences.getPlayerType(this);

		// bindRequested keeps a start from binding again while an earlier bind has not completed.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent startService = new Intent("com.mivorio.dev315366.app303239.audio.action.START", null, this, AudioService.class);
			startService.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
			bindService(startService, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio43789$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio43789$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}
		
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.Radio43789.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43789.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43789.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43789.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43789.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio43789$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}

		updateNowPlaying();
		
		Analytics.startSession(this, "Radio");
	}
	
	@Override
	protected void onStop()
	{
		// Saves the playlist unless the manager is already saving or expanding it, unbinds the
		// service, unregisters the receivers and clears the cached title view and seek bar so
		// later lookups find them again.
		super.onStop();
		
		// Save the playlist unless the playlist manager is already saving or expanding it
		if (playlistExpandable && !Radio43789_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		// Cancel any running task
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		// If we don't do this, we get a leaked service connection exception
		if (serviceBound)
		{
			// Unbinding when stopped is what the existing comment refers to; Android reports a
			// leaked connection if the activity goes away while still bound.
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;			
		}
		
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;			
		}
		
		trackTitleView = null;
		seekBar = null;
		
		// The spinner is hidden while stopped; the refresh item itself remains until the menu is
		// rebuilt.
		hideRefreshProgress();
		
		ActivityTracker.onStop(this);
		
		Analytics.endSession(this);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		AudioService audio = audioService;
	}
	
}
