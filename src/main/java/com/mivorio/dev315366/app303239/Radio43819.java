/*
 * Drives a list screen that shows one radio playlist and controls playback through a bound
 * AudioService. onCreate either builds the playlist directly from resource arrays or, when those
 * need expanding, asks Radio43819_PlaylistManager to load a saved copy, and the answer comes back
 * through the playlist manager receiver. onStart binds the service and registers the three
 * receivers; onStop saves, unbinds and unregisters them, so service broadcasts reach the screen
 * only while it is started. Taps, context menu items and option menu items each turn into service
 * intents or changes to the shared playlist. updatePlaybackUi and updatePlayButtons then redraw
 * the controls from the service state.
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

public class Radio43819 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Name given to every playlist this screen builds, both the one built from the resource arrays
	 * in onCreate and the empty one expandPlaylist hands to the playlist manager.
	 */
	private static final String PLAYLIST = "Radio43819/radio_playlist_303239_315366_43819";
	/**
	 * File the playlist manager loads from, saves to and expands into; the load, save and expand
	 * requests all pass this same name.
	 */
	private static final String PLAYLIST_FILENAME = "Radio43819_playlist.json";
	/**
	 * Keys in the activity's private preferences; savePreferences writes the playlist's player
	 * state name and current index under them, next to the list position.
	 */
	private static final String PLAYER_STATE_PREFS_KEY = "playerState";
	private static final String CURRENT_TRAK_PREFS_KEY = "currentTrack";

	/**
	 * List scroll state taken from the bundle in onRestoreInstanceState; onResume applies it once
	 * and then clears it, so a later resume does not jump back.
	 */
	private Parcelable listState;
	/**
	 * Set true when the system asks to retain the instance across a configuration change, and
	 * reset to false in every onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Whether the options menu keeps its refresh item; it follows playlistIsExpandable when first
	 * computed and survives recreation through the saved bundle.
	 */
	private boolean needRefreshAction;
	/**
	 * True when Playlist.isExpandable says the resource track list needs expanding. It chooses
	 * loading through the playlist manager over building the playlist directly, and it gates
	 * saving in onStop and reloading in onRestart.
	 */
	private boolean playlistIsExpandable;

	/**
	 * Each receiver is created and registered in onStart only while its field is null, and
	 * unregistered and set back to null in onStop, so repeated starts never register one twice.
	 */
	private Radio43819$AudioServiceReceiver audioServiceReceiver;
	private Radio43819$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio43819$SetRingtoneReceiver setRingtoneReceiver;

	private static boolean showTrackInfoOnStart = true;

	/**
	 * Rotation of the default display, recorded at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	/**
	 * Set once bindService has been called, while serviceBound may still be false, so onStart does
	 * not issue a second bind; onStop clears it together with serviceBound.
	 */
	private boolean bindRequested = false;

	private ImageView backgroundImage;
	
	/**
	 * These switches gate the ringtone, notification sound and alarm sound entries.
	 * onCreateContextMenu and onContextItemSelected both check them, so an entry stays inactive
	 * even if its group ID arrives.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * Chooses in onCreateOptionsMenu between wiring a share action provider and removing the share
	 * item.
	 */
	private boolean showShareAction = false;
	
	// Theme
	int themeId = -1;
	/**
	 * Shared by all instances; onCreate asks it for the action bar style named list.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	// Context menu IDs
	private static final int CONTEXT_GROUP_RINGTONE = 1;
	/**
	 * The group ID picks the action in onContextItemSelected while the item ID carries the row
	 * position, so these values only need to differ from one another.
	 */
	private static final int CONTEXT_GROUP_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_GROUP_ALARM_SOUND = 3;
	private static final int CONTEXT_GROUP_SHARE = 4;
	private static final int CONTEXT_GROUP_TRACK_INFO = 6;
	private static final int CONTEXT_GROUP_DOWNLOAD_AUTOPLAY = 11;
	private static final int CONTEXT_GROUP_DOWNLOAD_NO_PLAY = 12;
	private static final int CONTEXT_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_GROUP_PLAY = 14;
	private static final int CONTEXT_GROUP_PLAY_ONCE = 15;
	// Separate pause and stop actions
	private static final int CONTEXT_GROUP_PAUSE = 16;
	private static final int CONTEXT_GROUP_STOP = 17;
	// Reset play position
	private static final int CONTEXT_GROUP_RESTART = 18;
	private static final int CONTEXT_GROUP_REMOVE = 19;
	

	/**
	 * Inflated once by onCreateDialog for dialog 2 and reused by onPrepareDialog to fill the
	 * sections and by onSaveInstanceState to read the scroll offset.
	 */
	private View trackInfoView;
	// View state.
	boolean showingTrackInfo;
	/**
	 * Package-visible so the receivers can show and fill it; setTimeText looks it up lazily while
	 * it is still null.
	 */
	TextView currentTimeView;
	private TextView trackTitleView;
	/**
	 * Vertical scroll of the track info scroll view, written in onSaveInstanceState only while the
	 * dialog shows and read back in onCreate with 0 as default.
	 */
	int trackInfoScrollY;
	/**
	 * Last text given to setTrackTitle. It is saved across recreation, and the audio receiver
	 * compares it with the no_track string to decide whether a stop blanks the title.
	 */
	String statusText;
	// AudioInfo 
	String trackInfoTitle;
	/**
	 * Track info strings shown by dialog 2. Each is saved and restored under its own bundle key,
	 * and onPrepareDialog hides a section's heading, line and text when its string is null or
	 * empty.
	 */
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched or shown. A non-null value is saved under GettingTrackInfo,
	 * which makes the next onCreate force a fresh playlist load; closing or cancelling either
	 * dialog sets it back to null.
	 */
	AudioItem trackInfoItem;
	/**
	 * Fetch started by onPrepareDialog for dialog 3; cancelling that dialog or destroying the
	 * activity cancels it and drops the reference.
	 */
	TrackInfoTask trackInfoTask;
	
	// Options menu
	private MenuItem refreshMenuItem;
	// A Toast that can be reused by calling setText(). Helps performance
	// with repeated appearances (e.g. after tapping a button repeatedly).
	private Toast statusToast;

	// Playlist shown by this activity.
	Playlist playlist;
	// Read from preferences each time the activity starts.
	private PlayerType playerType = PlayerType.STREAM;

	// Services
	boolean serviceBound;
	/**
	 * Bound audio service, null until the connection supplies it and set back to null in
	 * onDestroy; most methods check it before use.
	 */
	AudioService audioService;
	boolean cacheServiceBound;
	/**
	 * Bound cache service; while it is null, the context menu's delete and download actions start
	 * the cache service with an intent instead.
	 */
	AudioCacheService audioCacheService;
	CacheRefreshTask43819 pendingLoader;

	// Handlers
	private final Handler handler = new Handler();
	// Blinks the current time view
	ProgressTimer progressTimer = new ProgressTimer(new BlinkIndicatorRunnable(this));
	// Updates the current time once every second while playing.
	Runnable positionUpdater = new ProgressUpdateRunnable4(this);
	/**
	 * Not looked up in onCreate: the Stopped branch of the audio receiver finds it on demand, and
	 * onStop sets it back to null.
	 */
	SeekBar seekBar;

	// Button states
	private ImageButton playButton;
	/**
	 * Looked up lazily by onCreate and updatePlayButtons; play and pause are never visible
	 * together.
	 */
	private ImageButton pauseButton;
	private ImageButton stopButton;

	// Background tasks
	private CacheRefreshTask43819 expandTask;

	boolean timeHidden;
	// Offset of first track being shown in list view
	private int playlistOffset;

	// Connection to receive results of bind
	private ServiceConnection audioConnection = new AudioServiceConnection5(this);

	// Connection to cache service
	private ServiceConnection cacheConnection = new CacheServiceConnection7(this);

	// Start playback once the playlist is shown
	boolean scrollToCurrentPending;

	// Pending progress bar display
	private boolean startProgressWhenReady;

	/**
	 * Joins the title with artist, album and year in parentheses, separated by commas, then adds
	 * the URI when it is shareable. Example: title Song, artist A, no album, year 1999 gives Song
	 * (A, 1999). With no title only the URI is used, and a null item gives empty text. The result
	 * always goes through the listening_to format string.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String text = "";

		if ( audioItem != null ) {
			text = audioItem.getTitle();

			if ( text  != null &&  text.length() > 0 ) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				// Only fields that are present are joined, so an album B alone gives " (B)", and
				// no field at all adds no parentheses.
				if ( hasArtist || hasAlbum || hasYear ) {
					text += " (";
					if ( hasArtist ) {
						text += artist;
						if ( hasAlbum ) {
							text += ", " + album;
						}
						if ( hasYear ) {
							text += ", " + year;
						}
					}
					else if ( hasAlbum ) {
						text += album;
						if ( hasYear ) {
							text += ", " + year;
						}	
					}
					else if ( hasYear ) {
						text += year;
					}
					text += ")";
				}

				if ( audioItem.hasShareableUri() ) {
					if ( text.length() > 0 ) {
						text += " ";
					}
					text += audioItem.getUri();
				}
			}
			else {
				String uri = audioItem.getUri();
				if ( uri != null && uri.length() > 0 ) {
					text = audioItem.getUri();
				}
				else {
					text = "";
				}
			}
		}
		return getString(R.string.listening_to, text);
	}

	// Sets the selected track as the ringtone, notification sound or alarm sound.
	private void setAsSound(int position, int ringtoneType) {

		// Every failure shows a long toast instead of throwing: no mounted external storage, no
		// playlist, an invalid position, a live stream, or a ringtone request on a device without
		// a phone radio.
		if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) ) {
			if ( playlist != null ) {

				AudioItem audioItem = null;

				if ( playlist.isValidIndex(position) ) {
					audioItem = playlist.getItem(position);
				}

				if ( audioItem != null ) {
					if ( audioItem.getTrackType().isLiveStream() ) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if ( !isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE ) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						// SetRingtoneService does the work and answers with RINGTONE_SET or ERROR
						// broadcasts, which SetRingtoneReceiver receives.
						Intent intent = new Intent(this, SetRingtoneService.class);		
						intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder() );
						intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	// Tells the playlist manager to load the saved playlist.
	private void requestPlaylistLoad(long maxAge) {
		// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the playlist manager
		// receiver. maxAge is in milliseconds: onCreate passes one day, 1440 * 60 * 1000 =
		// 86,400,000, or 0 when the track info dialog was showing or pending.
		Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43819.PlaylistManager.action.LOAD", null, this, Radio43819_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Attaches the adapter on the first call and otherwise swaps in the current playlist, then
	 * restores the saved scroll position. A null listView makes the whole call do nothing.
	 */
	void updateList(final ListView listView) {
		if ( listView != null ) {
			if ( getListAdapter() == null ) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43819));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if ( adapter != null ) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore current list position, using value from shared preferences.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

			if (prefs != null) {
				// Written by savePreferences; on first run both default to 0, so the list opens at
				// its top.
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Handle a pending request to start playback
			if ( scrollToCurrentPending && playlist != null && audioService != null ) {
				// Track 0 is started only when the service is idle, or stopped with a different
				// playlist, so a playlist the service already holds is not restarted. Once
				// checked, the flag is cleared whether or not playback started.
				boolean isPlaylistRunning = playlist.matches( audioService.getPlaylist() );
				if ( audioService.isIdle() || ( audioService.isStopped() && !isPlaylistRunning ) ) {
					playTrack(0);
				}
				scrollToCurrentPending = false;
			}
		}
	}

	/**
	 * Applies the mode both to this screen's playlist and to the service's playlist, which may be
	 * a different object. It also stores the name under PLAYLIST_MODE in the shared AudioActivity
	 * preferences. A null or empty notification, as the options menu passes, suppresses the toast.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String notification) {
		// Updated shared playlist
		if ( playlist != null ) {
			playlist.setPlaylistMode(playlistMode);
		}
		
		// Update service playlist
		Playlist servicePlaylist = null;
		
		if ( audioService != null ) {
			servicePlaylist = audioService.getPlaylist();
		}
		if ( servicePlaylist != null ) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}
		
		// Save to preferences
		SharedPreferences appPrefs = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
		if ( appPrefs != null ) {
			SharedPreferences.Editor edit = appPrefs.edit();
			if ( edit != null ) {
				edit.putString("PLAYLIST_MODE", playlistMode.name() );
				edit.commit();
			}
		}
		
		if ( notification != null && notification.length() > 0 ) {
			showToast(notification);
		}
	}

	/**
	 * Works like setPlaylistMode, for repeat. The REPEAT_MODE value stored here is what the repeat
	 * indicator reads in onClick to pick the next mode, so the save keeps that cycle in step.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String notification) {
		if ( audioService != null ) {
			audioService.setRepeatMode( repeatMode );
		}
		
		// Also save to the current playlist
		if ( playlist != null ) {
			playlist.setRepeatMode( repeatMode );			
		}
		
		SharedPreferences appPrefs = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
		if ( appPrefs != null ) {
			SharedPreferences.Editor edit = appPrefs.edit();
			if ( edit != null ) {
				edit.putString("REPEAT_MODE", repeatMode.name() );
				edit.commit();
			}
		}
		if ( notification != null && notification.length() > 0 ) {
			showToast(notification);
		}
	}

	/**
	 * Reuses one toast so repeated messages replace each other instead of queueing; null or empty
	 * messages are ignored.
	 */
	private void showToast(String message) {
		if ( message != null && message.length() > 0 ) {
			if ( statusToast == null ) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if ( statusToast != null ) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Play and pause swap visibility and the stop button is left alone. Because isPlaying is ANDed
	 * with isPlayingThisPlaylist, a caller passing true still sees the play button while the
	 * service is busy with another playlist.
	 */
	void updatePlayButtons(boolean isPlaying) {
		// Only show the pause button when this playlist is the one being played.
		isPlaying = isPlaying && isPlayingThisPlaylist();

		if ( playButton == null ) {
			playButton = (ImageButton)findViewById( R.id.play );
		}
		if ( playButton != null ) {
			if ( isPlaying ) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if ( pauseButton == null ) {
			pauseButton = (ImageButton)findViewById( R.id.pause );
		}
		if ( pauseButton != null ) {
			if ( isPlaying ) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Returns true if a cached copy of the given URI exists.
	boolean isCached(String uri) {
		// False when the cache service is unbound or the URI is null or empty; otherwise checks
		// for a file at the path the cache service maps the URI to.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

    /**
     * index is a playlist index, not a row position; callers add playlistOffset first. The
     * playlist's current index is set before setPlaylist so the service receives it, then a play
     * intent names the track. If the service is not bound yet, the same intent also binds it;
     * otherwise the UI is redrawn at once.
     */
    void playTrack(int index) {
		// Set playlist's current index to desired track
    	if ( playlist != null ) {
    		playlist.setCurrentIndex(index);
    	}
		
		// The item is read through the list adapter, so updateList must already have attached one.
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
		if ( audioItem != null && audioService != null ) {
			// Set the current playlist
			audioService.setPlaylist( playlist );
			audioService.refresh();
			audioService.setAutoPlay(false);
			// Start playing the track in this list
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra( "com.mivorio.dev315366.app303239.extra.TRACK_INDEX", index );
			startService(intent);
			
			// Clear track title TextView cache
			trackTitleView = null;

			if ( !serviceBound ) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updatePlaybackUi();
			}
		}
	}

	// Sets the current time TextView to the supplied string.
	void setTimeText(String currentTime) {
		// Looks the view up lazily; when the layout has none, the call does nothing.
		if (currentTimeView == null) {
			// Initialize currentTimeView
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if ( currentTimeView != null ) {
			currentTimeView.setText(currentTime);
		}
	}

	// Returns the name of the ringtone type, as shown in
	// status messages.
	private String ringtoneTypeName(int ringtoneType) {
		// Accepts only the three RingtoneManager types the context menu uses; any other value
		// throws IllegalArgumentException.
		String typeName;
		switch ( ringtoneType ) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType); 
		}
		return typeName;
	}

	/**
	 * statusText is updated even when the view cannot be found, so the saved state and the audio
	 * receiver's no_track comparison still see the latest text.
	 */
	void setTrackTitle(String text) {
		statusText = text;

		if ( trackTitleView == null ) {
			trackTitleView = (TextView)findViewById( R.id.track_title );
		}

		if ( trackTitleView != null ) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Hands every result straight to the superclass; no request codes are handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Required for referencing from inner classes
	final void expandPlaylist() {
		// Builds an empty playlist named PLAYLIST and publishes it through the manager's static
		// setCurrentPlaylist before starting the EXPAND service, passing the four resource arrays
		// and the file to save to afterwards. The answer arrives as PLAYLIST_EXPANDED or ERROR in
		// the playlist manager receiver, which hides the spinner started here.
		Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43819.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio43819_PlaylistManager.class);

		Playlist playlist = new PlaylistBuilder(this).setName(PLAYLIST).setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode( getPlaylistMode() ).setRepeatMode(RepeatMode.OFF)
				.setOwner( getClass().getName() ).build();
		if ( playlist != null ) {
			Radio43819_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43819_track_files );
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43819_track_titles );
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43819_track_descriptions );
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43819_track_types );
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME );
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			// If the builder returns null, no spinner starts and the list is redrawn with whatever
			// playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList( getListView() );
		}
	}

	// Returns the current PlaylistMode for the shared playlist.
	final PlaylistMode getPlaylistMode() {
		// Order of precedence: this screen's playlist, then the service's, then SEQUENTIAL. When
		// onCreate builds the playlist directly, neither is set yet, so it starts as SEQUENTIAL.
		PlaylistMode playlistMode = null;
		if ( playlistMode == null ) {
			if ( playlist != null ) {
				playlistMode = playlist.getPlaylistMode();
			}
			else if ( audioService != null ) {
				playlistMode = audioService.getPlaylistMode();
			}
			else {
				// Use default
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and the top of its view in pixels; a partly scrolled row has a
	 * negative top. Example: row 5 with 20 px hidden above the list gives listIndex 5 and listTop
	 * -20, which setSelectionFromTop in updateList restores exactly.
	 */
	private void savePreferences() {
		// Preserve list position by storing the list index of the first
		// visible item and its top offset. Read these values in updateList().
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int listTop = (view == null) ? 0 : view.getTop();

		// Remember current list position in preferences
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				if ( playlist != null ) {
					editor.putString( PLAYER_STATE_PREFS_KEY, playlist.getPlayerState().name() );
					// Store last track played
					editor.putInt( CURRENT_TRAK_PREFS_KEY, playlist.getCurrentIndex() );
				}

				editor.commit();
			}
		}
	}

	// Returns true if this is the playlist being played by the service.
	final boolean isPlayingThisPlaylist() {
		// False while unbound or without a playlist; otherwise Playlist.matches against the
		// service's playlist decides.
		return audioService != null && playlist != null && playlist.matches( audioService.getPlaylist() );
	}

	// Hands a newly received playlist to the service, keeping the current
	// track selected when the service is playing the same playlist.
	void syncServicePlaylist(Playlist newPlaylist) {
		// Hands newPlaylist to the service and refreshes it. If the service already holds a
		// playlist, its playback state is copied over. When that playlist is not equal to this
		// screen's playlist (which the receivers have already set to newPlaylist), the current
		// track carries over only if the two playlists match. A playlist that does not match
		// returns without touching the service.
		if ( audioService != null && newPlaylist != null ) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if ( currentPlaylist != null ) {
				Playlist.prepareComparison();

				if ( !currentPlaylist.isEqualTo( playlist ) ) {
					if ( !currentPlaylist.matches( newPlaylist ) ) {
						return;
					}
					// The service's own index is used when its item there is still the service's
					// current item; for example, index 4 holding the playing track gives
					// newPlaylist index 4. Otherwise newPlaylist is searched for the item, then
					// for its URI, finding it at 6 after a reorder, for example. A -1 result is
					// left alone because isValidIndex rejects it.
					int positionToMatch = currentPlaylist.getCurrentIndex();
					if ( positionToMatch == -1 || !AudioItem.isSameItem( currentPlaylist.getItem(positionToMatch), audioService.getCurrentItem() ) ) {
						AudioItem currentItem = audioService.getCurrentItem();
						if ( currentItem != null ) {
							positionToMatch = newPlaylist.indexOf(currentItem);
							if ( positionToMatch == -1 ) {
								// Match URI
								positionToMatch = newPlaylist.indexOfUri( currentItem.getUri() );
							}
						}
						else {
							positionToMatch = -1;
						}
					}
					if ( newPlaylist.isValidIndex(positionToMatch) ) {
						newPlaylist.setCurrentIndex(positionToMatch);
					}
				}
				// The playback state is copied even when no index was matched.
				newPlaylist.setPlaybackState( audioService.getState() );
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Defaults to true when no TelephonyManager is returned; only PHONE_TYPE_NONE, a device
	 * without a phone radio, gives false.
	 */
	private boolean isPhoneAvailable() {
		boolean isAvailable = true;
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if ( telephonyManager != null ) {
			isAvailable = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;			
		}
		return isAvailable;
	}

	// Creates and returns an Intent for sharing the current track.
	private Intent createShareIntent() {
		// Text comes from the service's current track: its title unless that equals the no_track
		// string, plus a shareable URI. Failing that, it comes from the playlist's current item,
		// then from the activity title. Example: a track whose title equals no_track and whose URI
		// is not shareable leaves the text empty, so the activity title is used.
		String text = "";

		if ( audioService != null && audioService.hasCurrentTrack() ) {
			String title = audioService.getTrackTitle();

			if ( title != null && title.length() > 0 && !title.equals( getString(R.string.no_track) ) ) {
				text = getString( R.string.listening_to, title );
			}

			// Add track URI
			AudioItem item = audioService.getCurrentItem();
			if ( item != null && item.hasShareableUri() ) {
				if ( text.length() > 0 ) {
					text += " ";
				}
				text += item.getUri();
			}
		}
		else if ( playlist != null && playlist.getCurrentIndex() != -1 ) {
			text = buildNowPlayingText(playlist.getCurrentItem());
		}

		if ( text.length() == 0 ) {
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * The menu item exists only after onCreateOptionsMenu, so before then the request waits in
	 * startProgressWhenReady and is replayed there.
	 */
	private void showRefreshProgress() {
		if ( refreshMenuItem != null ) {
			refreshMenuItem.setActionView( R.layout.actionbar_indeterminate_progress );
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Clears the pending flag too, so a later menu creation does not restart the spinner.
	 */
	final void hideRefreshProgress() {
		if ( refreshMenuItem != null ) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Does nothing unless the service plays this playlist. The title is set only while the cached
	 * title view is null, which is the case after onStop or playTrack. A position of -1 shows
	 * 0:00. While playing, the position updater is posted to run after 1000 ms, and the buttons
	 * follow the service's playing flag.
	 */
	final void updatePlaybackUi() {
		// If a track is loaded, show elapsed time. Otherwise show 0:00.
		if ( audioService != null && isPlayingThisPlaylist() ) {
			boolean hasTrack = audioService.hasCurrentTrack();
			if ( hasTrack ) {
				if ( trackTitleView == null ) {
					String trackTitle = audioService.getTrackTitle();
					setTrackTitle(trackTitle);
				}

				// Time
				int timeMs = audioService.getPosition();
				if ( timeMs != -1 ) {
					setTimeText( TimeFormatter.format( timeMs ) );
				}
				else {
					setTimeText("0:00");
				}

				boolean isPlaying = audioService.isPlaying();	

				// Restart the periodic time update while playing
				boolean shouldStartTimer = isPlaying;
				if ( shouldStartTimer && currentTimeView != null ) {
					currentTimeView.postDelayed(positionUpdater, 1000); // every second
				}
			}
			else {
				setTimeText("0:00");
			}

			updatePlayButtons( audioService.isPlaying() );
		}
	}

	/**
	 * The intent carries only the file name, so the playlist goes through the manager's
	 * setCurrentPlaylist before the SAVE service starts; the PLAYLIST_SAVED reply changes nothing.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43819.PlaylistManager.action.SAVE", null, this, Radio43819_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Radio43819_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Lets the activity tracker see the back press before the default handling finishes the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play always hands the displayed playlist to the service and starts it at the playlist's
	 * current index, or at 0 without a playlist. It sends the same PLAYER_TYPE value that onStart
	 * binds with. Pause and stop need only a bound service.
	 */
	@Override
	public void onClick(View view) {
		if ( view != null ) {
			switch ( view.getId() ) {
			case R.id.play:
				// Set track in service playlist
				if ( audioService != null ) {
					audioService.setPlaylist(playlist);
					// Refresh service playlist from currently displayed playlist
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int playlistIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", playlistIndex);
					intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3 );
					startService(intent);
					Analytics.trackEvent("Radio", "Play", "Radio43819");
				}
				break;
			case R.id.pause:
				if ( audioService != null ) {
					startService( new Intent(audioService.getPauseAction(), null, this, audioService.getClass() ) );
				}
				break;
			case R.id.stop:
				if ( audioService != null ) {
					startService( new Intent(audioService.getStopAction(), null, this, audioService.getClass() ) );
				}
				break;
			case R.id.prev:
				// While the service plays this playlist it moves between tracks; otherwise only
				// the local selection moves and the list is redrawn, without starting playback.
				if ( isPlayingThisPlaylist() ) {
					startService( new Intent(audioService.getPreviousAction(), null, this, audioService.getClass() ) );
				}
				else if ( playlist != null ) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if ( listAdapter != null ) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if ( isPlayingThisPlaylist() ) {
					startService( new Intent(audioService.getNextAction(), null, this, audioService.getClass() ) );
				}
				else if ( playlist != null ) {
					playlist.advance(AdvanceMode.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if ( listAdapter != null ) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle_box:
				// Any mode other than SEQUENTIAL counts as on, so the toggle returns to SEQUENTIAL
				// from it.
				if ( getPlaylistMode() == PlaylistMode.SEQUENTIAL ) {
					setPlaylistMode( PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					setPlaylistMode( PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
				break;					
			case R.id.indicator_repeat_box:
				// Reads the last stored repeat mode, OFF when none is stored, and cycles OFF to
				// ONE_TRACK to ALL_TRACKS and back to OFF. valueOf throws if the stored name is
				// not a RepeatMode constant.
				RepeatMode repeatMode = RepeatMode.valueOf( getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()) );
				switch ( repeatMode ) {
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
				break;	
			}
		}
	}

	/**
	 * The row position arrives as the item ID, and playlistOffset is added to get the playlist
	 * index; with an offset of 10, row 2 becomes playlist index 12. Each known group returns true
	 * even when its checks make it do nothing; unknown groups and an item ID of -1 go to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		// getItemId() holds the list position of the selected row.
		int index = menuItem.getItemId();
		if (index != -1) {
			index += playlistOffset;

			switch ( menuItem.getGroupId() ) {
			case CONTEXT_GROUP_RINGTONE:
				if ( ringtoneEnabled ) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_GROUP_NOTIFICATION_SOUND:
				if ( notificationSoundEnabled ) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_GROUP_ALARM_SOUND:
				if ( alarmSoundEnabled ) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_GROUP_SHARE:
				// Shares the chosen row rather than the playing track; a missing item or playlist
				// shows a toast and skips the share.
				if ( shareEnabled ) {
					String text = "";
					if ( playlist != null ) {
						AudioItem audioItem = playlist.getItem(index);
						if ( audioItem != null ) {				
							text = buildNowPlayingText(audioItem);
							if ( text.length() == 0 ) {
								text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							break;
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						break;
					}

					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, text);
					startActivity(intent);
				}
				break;
			case CONTEXT_GROUP_PLAY:
				playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio43819");
				break;
			case CONTEXT_GROUP_PLAY_ONCE:
				playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio43819");
				break;
			case CONTEXT_GROUP_PAUSE:
				// Pause and stop act only when the row is the current track of the playlist the
				// service holds, so pressing another row leaves playback alone.
				if ( audioService != null && playlist != null ) {
					if ( playlist.matches( audioService.getPlaylist() ) && playlist.isCurrentIndex(index) ) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService( new Intent(audioService.getPauseAction(), null, this, audioService.getClass() ) );
					}
				}
				break;
			case CONTEXT_GROUP_STOP:
				if ( audioService != null && playlist != null ) {
					if ( playlist.matches( audioService.getPlaylist() ) && playlist.isCurrentIndex(index) ) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService( new Intent(audioService.getStopAction(), null, this, audioService.getClass() ) );
					}
				}
				break;
			// Restart rewinds the service when the row is its current track. In either case the
			// cached progress for the row's URI is set to 0 when the cache service is bound, and
			// the list is redrawn if anything changed.
			case CONTEXT_GROUP_RESTART:
				if ( audioService != null && playlist != null ) {
					boolean refresh = false;
					if ( playlist.matches( audioService.getPlaylist() ) && playlist.isCurrentIndex(index) ) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.processRewindRequest();
						if ( audioCacheService != null ) {
							audioCacheService.setProgress( playlist.getUri(index), 0 );
						}
						refresh = true;
					}
					else {
						if ( audioCacheService != null ) {
							audioCacheService.setProgress( playlist.getUri(index), 0 );
							refresh = true;
						}
					}

					if ( refresh ) {
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if ( listAdapter != null ) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case CONTEXT_GROUP_REMOVE:
				if ( playlist != null ) {
					AudioItem audioItem = playlist.getItem(index);
					if ( audioItem != null ) {
						// Deletes through the bound cache service when possible, otherwise sends a
						// DELETE intent that starts it.
						if ( audioCacheService != null ) {
							audioCacheService.deleteAudio( audioItem.getUri() );
						}
						else {
							Intent audioCacheIntent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							audioCacheIntent.putExtra( "com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri() );
							startService(audioCacheIntent);
						}
					}
				}
				break;	
			case CONTEXT_GROUP_TRACK_INFO:
				if ( playlist != null ) {
					AudioItem audioItem = playlist.getItem(index);

					if ( audioItem != null ) {
						audioItem.getTrackType().isLiveStream();

						// Keep the item so the track info dialog can load its details.
						trackInfoItem = audioItem;
						// Dialog 3 is the loading dialog; onPrepareDialog starts the fetch for
						// trackInfoItem each time it is shown.
						showDialog(3);
					}
				}
				break;
			case CONTEXT_GROUP_DOWNLOAD_NO_PLAY:
				if ( playlist != null ) {
					AudioItem audioItem = playlist.getItem(index);
					// Live streams and items not marked downloadable are skipped; the last
					// downloadAudio argument and the AUTOPLAY extra are false here and true in the
					// autoplay variant below.
					if ( audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream() ) {
						if ( audioCacheService != null ) {
							audioCacheService.downloadAudio( audioItem.getUri(), false, false );
						}
						else {
							Intent audioCacheIntent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							audioCacheIntent.putExtra( "com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri() );
							audioCacheIntent.putExtra( "com.mivorio.dev315366.app303239.extra.AUTOPLAY", false );
							startService(audioCacheIntent);
						}
					}
				}
				break;
			case CONTEXT_GROUP_DOWNLOAD_AUTOPLAY:
				if ( playlist != null ) {
					AudioItem audioItem = playlist.getItem(index);
					if ( audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream() ) {
						if ( audioCacheService != null ) {
							audioCacheService.downloadAudio( audioItem.getUri(), false, true );
						}
						else {
							Intent audioCacheIntent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							audioCacheIntent.putExtra( "com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri() );
							audioCacheIntent.putExtra( "com.mivorio.dev315366.app303239.extra.AUTOPLAY", true );
							startService(audioCacheIntent);
						}
						Analytics.trackEvent("Radio", "Play", "Radio43819");
					}
				}
				break;
			case CONTEXT_GROUP_CANCEL_DOWNLOAD:
				// Cancelling needs the bound cache service; there is no intent fallback.
				if ( playlist != null && audioCacheService != null ) {
					AudioItem audioItem = playlist.getItem(index);
					if ( audioItem != null ) {
						audioCacheService.cancelDownload( audioItem.getUri() );
					}
				}
				break;
			default:
				return super.onContextItemSelected(menuItem);
			}
			return true;
		}
		return super.onContextItemSelected(menuItem);
	}

	/**
	 * Builds the views and restores the dialog and status state from the bundle, then either loads
	 * or builds the playlist. Service binding and receiver registration are left to onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final boolean trackInfoPending;

		setContentView( R.layout.audio_list );

		ViewStub overlayControls = (ViewStub)findViewById(R.id.music_controls);
		if ( overlayControls != null ) {
			// -1 is View.NO_ID, so the inflated controls keep the ID from their own layout.
			int RETRIEVE_ID = -1;
			overlayControls.setLayoutResource(R.layout.radio_controls);
			overlayControls.setInflatedId(RETRIEVE_ID);
			View view = overlayControls.inflate();
			if ( view == null ) {
				// Hide stub layout
				overlayControls.setVisibility(View.GONE);
			}
			else {
				TextView titleView = (TextView)view.findViewById(R.id.track_title);
				if ( titleView != null ) {
					// parseColor throws IllegalArgumentException for a malformed string, which is
					// caught so the title keeps its layout color.
					try {
						titleView.setTextColor( android.graphics.Color.parseColor("#bebebe") );
					}
					catch ( IllegalArgumentException ex ) {
						// Not a valid color
					}
				}
			}
		}
		
		// Only play, pause and stop get this activity as click listener; onClick routes them by
		// view ID.
		if ( playButton == null ) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if ( playButton != null ) {
			playButton.setOnClickListener(this);
		}
		
		if ( pauseButton == null ) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if ( pauseButton != null ) {
			pauseButton.setOnClickListener(this);
		}
		
		if ( stopButton == null ) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if ( stopButton != null ) {
			stopButton.setOnClickListener(this);
		}

		Analytics.init( this );

		// themeId starts at -1 and is read once per instance.
		if ( themeId == -1 ) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if ( actionBar != null ) {
			ActionBarHelper.configure( actionBar, false, themeHelper.getStyle(this, "list") );
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		// Initialize background image
		backgroundImage = (ImageView)findViewById( R.id.background_image );
		if ( backgroundImage != null ) {
			BitmapLoader.loadScaledBitmap( backgroundImage, getResources(), R.drawable.radio43819_background_image );
		}

		View overlay = findViewById( R.id.background_frosting );
		if ( overlay != null ) {
			overlay.setBackgroundColor( 0x7F333333 );
		}

		if ( savedInstanceState != null ) {
			// Restore track info dialog state
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch in progress counts as pending even if the dialog was not showing; either
			// case forces a fresh load below.
			trackInfoPending = trackInfoItem != null ? true : showingTrackInfo;

			// Restore track info
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			// Restore track info scroll position
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			// Restore current status displayed.
			statusText = savedInstanceState.getString("StatusText");
			if ( statusText != null ) {
				setTrackTitle(statusText);
			}

			// Restore progress bar display
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			trackInfoPending = false;
		}

		// No playback is queued for updateList to start on this path.
		scrollToCurrentPending = false;

		// When the manager is idle, an expandable list is loaded from the saved file, and a plain
		// one is built from the resource arrays and shown at once. When the manager is busy, its
		// result will reach the receiver, so only the flags and the spinner are set up.
		if ( !Radio43819_PlaylistManager.isLoadingOrExpanding(this) ) {
			// Determine whether playlist requires expanding
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio43819_track_types, R.array.Radio43819_track_files );
			if ( playlistIsExpandable ) {
				needRefreshAction = true;
				// Always reload if we're displaying track info or were while saving state
				long maxAgeMs = 1440L*60L*1000L;
				if ( showingTrackInfo || trackInfoPending ) {
					maxAgeMs = 0;
				}
				requestPlaylistLoad(maxAgeMs);
			}
			else {
				// Create a playlist and update the list view
				playlist = new PlaylistBuilder(this)
				.setName(PLAYLIST)
				.addTracks(this, R.array.Radio43819_track_files, R.array.Radio43819_track_titles, R.array.Radio43819_track_descriptions, R.array.Radio43819_track_types)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode( getPlaylistMode() )
				.setRepeatMode(RepeatMode.OFF)
				.setOwner( getClass().getName() )
				.build();

				updateList(listView);
			}
		}
		else {
			// If no saved state, determine if playlist requires expanding.
			if ( savedInstanceState == null ) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio43819_track_types, R.array.Radio43819_track_files);
				needRefreshAction = playlistIsExpandable;
			}

			// Still expanding. Display progress indicator.
			if ( Radio43819_PlaylistManager.isExpanding(this) ) {
				// A running expansion shows the spinner; if the menu is not built yet, the request
				// waits in startProgressWhenReady.
				showRefreshProgress();
			}
		}

		// Use music stream for all audio
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate( this );

		AppInitializer.init(this);

		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if ( display != null ) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Item IDs hold the adapter position without playlistOffset, which onContextItemSelected adds
	 * back. An invalid index adds no header and no entries. The track info entry needs a non-null
	 * item, and the ringtone entry also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// menuInfo is an AdapterContextMenuInfo
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int index = adapterMenuInfo.position + playlistOffset;
		if ( playlist != null && playlist.isValidIndex(index) ) {
			// Use menu ID to store selected list position
			AudioItem item = playlist.getItem(index);
			if ( item != null ) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(CONTEXT_GROUP_TRACK_INFO, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if ( ringtoneEnabled && isPhoneAvailable() ) {
				menu.add(CONTEXT_GROUP_RINGTONE, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if ( notificationSoundEnabled ) {
				menu.add(CONTEXT_GROUP_NOTIFICATION_SOUND, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if ( alarmSoundEnabled ) {
				menu.add(CONTEXT_GROUP_ALARM_SOUND, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if ( shareEnabled ) {
				menu.add(CONTEXT_GROUP_SHARE, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Managed dialogs are created once per ID and refilled in onPrepareDialog each time they are
	 * shown: 0 comes from DialogHelper, 2 shows track info and 3 is the indeterminate loading
	 * dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case 0: {
			dialog = DialogHelper.createDialog(this);
			break;
		}
		case 2: { // Track info
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle( R.string.track_info_dialog_title )
			.setView(trackInfoView)
			.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// Closing the info dialog clears both fields, so a later recreation neither
					// reopens it nor forces a reload.
					showingTrackInfo = false;
					trackInfoItem = null;				
				}
			})
			.setOnCancelListener( new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					showingTrackInfo = false;
					trackInfoItem = null;
				}
			})
			.create();
			break;
		}
		case 3: { // Loading track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage( getString(R.string.getting_track_info) );
			progressDialog.setIndeterminate(true);
			// Cancel the running task when the dialog is canceled
			progressDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// Cancelling stops the fetch and drops the item, so a recreation does not
					// restart it.
					if ( trackInfoTask != null ) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
					}
					trackInfoItem = null;
				}
			});
			break;
		}
		default: {
			dialog = super.onCreateDialog(id);
		}
		}
		return dialog;
	}

	/**
	 * The share intent is built once here, from the state at menu creation. The refresh item is
	 * kept only when needRefreshAction is set, and a spinner requested before the menu existed is
	 * started now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if ( showShareAction ) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if ( shareItem != null ) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				Intent shareIntent = createShareIntent();
				shareActionProvider.setShareIntent(shareIntent);
			}
		}
		else {
			// Remove share item
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);

		if (needRefreshAction) {
			// Save refresh button so we can show progress indicator
			refreshMenuItem = menu.findItem(R.id.refresh);
			if ( startProgressWhenReady ) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any info fetch and drops the references to the service and the background drawables,
	 * so they can be released with the activity.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy( this );

		super.onDestroy();

		if ( trackInfoTask != null ) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;

		audioService = null;

		if ( backgroundImage != null ) {
			backgroundImage.setImageDrawable( null );
			backgroundImage.setBackgroundDrawable( null );
			backgroundImage = null;
		}
	}

	/**
	 * Converts the row position to a playlist index and plays it; negative indexes are ignored.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// Launch playback for selected track
		int index = playlistOffset + position;
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio43819");
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Shuffle items set the mode silently and leave handled false, so ActionBarHelper or the
	 * superclass still sees them. Repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = false;
		switch (menuItem.getItemId()) {
		case R.id.stop:
			if ( audioService != null ) {
				startService( new Intent(audioService.getStopAction(), null, this, audioService.getClass() ) );
			}
			handled = true;
			break;	
		case R.id.refresh:
			// Saving first keeps the list position, which updateList restores once the expanded
			// playlist arrives.
			savePreferences();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio43819" );
			Analytics.trackEvent("Radio", "Refresh", null);
			handled = true;
			break;
		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			handled = true;
			break;
			// Enable / disable Shuffle
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
			// Enable / disable Repeat
		case R.id.repeat_mode_off:
			if ( playlist != null ) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if ( playlist != null ) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if ( playlist != null ) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
		}

		if ( !handled ) {
			handled = ActionBarHelper.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
		}

		return handled;
	}

	/**
	 * Saves the list position and playlist state on every pause, before the activity can be
	 * stopped.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause( this );
		super.onPause();

		// Remember list position and playlist state
		savePreferences();

		retainingInstance = false;
	}

	/**
	 * For dialog 2 each section is filled from the trackInfo strings, dialog 3 starts the matching
	 * fetch, and dialog 0 is passed to DialogHelper.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
		case 2: {
			// Nothing is filled unless showingTrackInfo is set and onCreateDialog has inflated the
			// view.
			if ( showingTrackInfo && trackInfoView != null ) {
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if ( titleView != null ) {
					if ( trackInfoTitle != null && trackInfoTitle.length() > 0 ) {
						titleView.setText(trackInfoTitle);
					}
					else {
						titleView.setText( getString( R.string.track_has_no_title ) );
					}
				}

				View artistHeading = trackInfoView.findViewById( R.id.artist_heading );
				View artistLine = trackInfoView.findViewById( R.id.artist_line );
				TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ( trackInfoArtist != null && trackInfoArtist.length() > 0 ) {
					if ( artistHeading != null ) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if ( artistLine != null ) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if ( artistView != null ) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if ( artistHeading != null ) {
						artistHeading.setVisibility(View.GONE);
					}
					if ( artistLine != null ) {
						artistLine.setVisibility(View.GONE);
					}
					if ( artistView != null ) {
						artistView.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById( R.id.album_heading );
				View albumLine = trackInfoView.findViewById( R.id.album_line );
				TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ( trackInfoAlbum != null && trackInfoAlbum.length() > 0 ) {
					if ( albumHeading != null ) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if ( albumLine != null ) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if ( albumView != null ) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if ( albumHeading != null ) {
						albumHeading.setVisibility(View.GONE);
					}
					if ( albumLine != null ) {
						albumLine.setVisibility(View.GONE);
					}
					if ( albumView != null ) {
						albumView.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById( R.id.year_heading );
				View yearLine = trackInfoView.findViewById( R.id.year_line );
				TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ( trackInfoYear != null && trackInfoYear.length() > 0 ) {
					if ( yearHeading != null ) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if ( yearLine != null ) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if ( yearView != null ) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if ( yearHeading != null ) {
						yearHeading.setVisibility(View.GONE);
					}
					if ( yearLine != null ) {
						yearLine.setVisibility(View.GONE);
					}
					if ( yearView != null ) {
						yearView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById( R.id.shoutcast_heading );
				View shoutcastLine = trackInfoView.findViewById( R.id.shoutcast_line );
				TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 ) {
					if ( shoutcastHeading != null ) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if ( shoutcastLine != null ) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if ( shoutcastView != null ) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if ( shoutcastHeading != null ) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if ( shoutcastLine != null ) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if ( shoutcastView != null ) {
						shoutcastView.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById( R.id.description_heading );
				View descriptionLine = trackInfoView.findViewById( R.id.description_line );
				TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ( trackInfoDescription != null && trackInfoDescription.length() > 0 ) {
					if ( descriptionHeading != null ) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if ( descriptionLine != null ) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if ( descriptionView != null ) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);

						// Restore scroll position
						ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if ( scrollview != null ) {
							scrollview.post( new ScrollToPositionRunnable43819(this, scrollview) );
						}
					}
				}
				else {
					if ( descriptionHeading != null ) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if ( descriptionLine != null ) {
						descriptionLine.setVisibility(View.GONE);
					}
					if ( descriptionView != null ) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
			break;
		}
		case 3: {
			if ( trackInfoItem != null ) {
				AudioItem audioItem = trackInfoItem;

				// Live streams use RemoteInfoTask on the URI, assets are read through an
				// AssetFileDescriptor, and other items use TrackInfoLoader on the URI. The task is
				// stored so that cancelling or destroying can stop it.
				if ( audioItem.getTrackType().isLiveStream() ) {
					// Streams get their info remotely
					trackInfoItem = audioItem;
					TrackInfoResultCallback resultCallback = new TrackInfoResultCallback(this, audioItem);
					RemoteInfoTask remoteTask = new RemoteInfoTask(resultCallback);
					trackInfoTask = remoteTask;
					remoteTask.execute( new String[] { audioItem.getUri() } );
				}
				else {
					// Load track metadata from the file
					trackInfoItem = audioItem;
					TrackMetadataCallback43819 metadataCallback = new TrackMetadataCallback43819(this, audioItem);
					if ( audioItem.isAsset() ) {
						AssetInfoTask assetTask = new AssetInfoTask(metadataCallback);
						trackInfoTask = assetTask;
						try {
							String uri = audioItem.getUri();
							// The asset may live in the playlist's folder
							String folder = playlist != null ? playlist.getFolder() : null;
							// A non-empty folder prefixes the asset path. Example: folder "f" and
							// URI "t.mp3" open "f/t.mp3". Without a playlist, no folder is added.
							if ( folder != null && !"".equals( folder ) ) {
								uri = folder + "/" + uri;
							}
							// openFd throws IOException when the asset cannot be opened as a file
							// descriptor, for example when it is missing or stored compressed; the
							// error runnable is then posted through the handler.
							assetTask.execute( new AssetFileDescriptor[] { getAssets().openFd(uri) } );
						}
						catch (IOException ex) {
							ex.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							// Report the error on the main UI thread
							if ( handler != null ) {
								handler.post( new ShowTrackInfoErrorRunnable(this, audioItem) );
							}			
						}
					}
					else {
						TrackInfoLoader loader = new TrackInfoLoader(metadataCallback);
						trackInfoTask = loader;
						loader.execute( new String[] { audioItem.getUri() } );
					}
				}
			}
			else {
				// With no item there is nothing to fetch, so a toast runnable is posted and an
				// analytics event is recorded.
				if ( handler != null ) {
					handler.post( new UnableToGetTrackInfoToastRunnable43819(this) );
				}

				Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
			break;
		}
		case 0: {
			DialogHelper.prepareDialog(dialog);
			break;
		}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists react. An EXPANDED status expands again, and SAVED reloads with a
	 * one-day limit of 1440 * 60 * 1000 = 86,400,000, which fits in an int before widening to
	 * long. Other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if ( playlistIsExpandable ) {
			ActivityTracker.onRestart();

			PlaylistStatus currentStatus = Radio43819_PlaylistManager.getStatus(this);
			if ( currentStatus == PlaylistStatus.EXPANDED ) {
				expandPlaylist();
			}
			else if ( currentStatus == PlaylistStatus.SAVED ) {
				requestPlaylistLoad(1440*60*1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Stored for onResume to apply to the list.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if ( listState != null ) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume( this );
	}

	/**
	 * Returns the superclass result; only the flag changes.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Keys written here must match those read in onCreate and onRestoreInstanceState. The scroll
	 * offset is written only while the info dialog shows; otherwise onCreate reads its default of
	 * 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle oState) {
		super.onSaveInstanceState(oState);

		listState = getListView().onSaveInstanceState();
		oState.putParcelable("listState", listState);

		if( trackInfoItem != null ) {
			oState.putParcelable("GettingTrackInfo", trackInfoItem );
		}

		oState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if ( showingTrackInfo && trackInfoView != null ) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if ( scrollView != null ) {
				trackInfoScrollY = scrollView.getScrollY();
				oState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		oState.putString("TrackInfoTitle", trackInfoTitle);
		oState.putString("TrackInfoAlbum", trackInfoAlbum);
		oState.putString("TrackInfoArtist", trackInfoArtist);
		oState.putString("TrackInfoYear", trackInfoYear);	
		oState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		oState.putString("TrackInfoDescription", trackInfoDescription);	

		// Save progress bar display
		oState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		oState.putBoolean("NeedRefreshAction", needRefreshAction);
		// Save this to avoid reloading resource file
		oState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

		oState.putString("StatusText", statusText);
	}

	/**
	 * Binds the service once per start, registers the three receivers, then redraws from the
	 * service state; updatePlaybackUi does nothing while audioService is null or playing another
	 * playlist.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBarHelper.updateTheme( getSupportActionBar(), themeId );

		playerType = PodcastPreferences.getPlayerType( this );
		
		// Bind to the service. This will be used to send commands
		// and receive information about current playback state,
		// current playback position, track title, etc.
		if ( !serviceBound && !bindRequested ) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev315366.app303239.audio.action.START", null, this, AudioService.class);
			// The same PLAYER_TYPE value that the play button sends.
			intent.putExtra( "com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3 );
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Register for Audio Service messages
		if ( audioServiceReceiver == null ) {		
			IntentFilter intentFilter = new IntentFilter( "com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED" );
			intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");
			// Adding the DEFAULT category lets broadcasts that carry it still match; the other two
			// filters do the same.
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio43819$AudioServiceReceiver(this);
			if ( audioServiceReceiver != null ) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		// Listen for ringtone creation results
		if ( setRingtoneReceiver == null ) {
			IntentFilter recorderFilter = new IntentFilter( "com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET" );
			recorderFilter.addAction( "com.mivorio.dev315366.app303239.SetRingtoneService.ERROR" );
			recorderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio43819$SetRingtoneReceiver(this);
			if ( setRingtoneReceiver != null ) {
				registerReceiver(setRingtoneReceiver, recorderFilter);
			}
		}
		
		// Listen for playlist manager results
		if ( playlistManagerReceiver == null ) {
			IntentFilter filter = new IntentFilter( "com.mivorio.dev315366.app303239.Radio43819.PlaylistManager.broadcast.PLAYLIST_LOADED" );
			filter.addAction( "com.mivorio.dev315366.app303239.Radio43819.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
			filter.addAction( "com.mivorio.dev315366.app303239.Radio43819.PlaylistManager.broadcast.PLAYLIST_SAVED" );
			filter.addAction( "com.mivorio.dev315366.app303239.Radio43819.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
			filter.addAction( "com.mivorio.dev315366.app303239.Radio43819.PlaylistManager.broadcast.ERROR" );
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio43819$PlaylistManagerReceiver(this);
			if ( playlistManagerReceiver != null ) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updatePlaybackUi();

		Analytics.startSession(this, "Radio");
	}

	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
	 * expanding, unbinds, unregisters the receivers and clears cached views so the next start
	 * looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if ( playlistIsExpandable ) {
			// Don't attempt to save while saving or expanding.
			if ( !Radio43819_PlaylistManager.isSavingOrExpanding(this) ){
				savePlaylist();
			}		
		}

		if ( expandTask != null ) {
			expandTask.cancel(true);
			expandTask = null;
		}

		// Release the service.
		if ( serviceBound ) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if ( audioServiceReceiver != null ) {
			unregisterReceiver( audioServiceReceiver );
			audioServiceReceiver = null;
		}

		if ( setRingtoneReceiver != null ){
			unregisterReceiver( setRingtoneReceiver );
			setRingtoneReceiver = null;
		}
		
		if ( playlistManagerReceiver != null ) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Clear cached views
		trackTitleView = null;
		seekBar = null;

		// Reset refresh indicator.
		hideRefreshProgress();

		ActivityTracker.onStop( this );

		Analytics.endSession( this );
	}

	@Override
	protected void onUserLeaveHint() {
	}

}
