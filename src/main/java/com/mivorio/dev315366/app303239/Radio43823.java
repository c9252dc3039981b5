/*
 * Runs a list screen for one radio playlist and drives playback through a bound AudioService.
 * onStart binds the service and registers three receivers that write straight into this activity's
 * package-private fields (playlist, audioService, statusText, progressBar, positionTimer); onStop
 * saves, unbinds and unregisters them, so the receivers act only between those calls. The playlist
 * is either built at once from resource arrays or loaded and expanded by
 * Radio43823_PlaylistManager, with the Playlist object passed both ways through that manager's
 * static setter and getter. Playback commands go out as startService intents using action names
 * read from the service, and list position plus shuffle and repeat choices persist in shared
 * preferences.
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

public class Radio43823 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * -1 means unset; onCreate resolves it once from ActionBarHelper and it is reused for theming
	 * and for share titles.
	 */
	int themeIndex = -1;
	private static boolean enabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Names the preferences file holding PLAYLIST_MODE and REPEAT_MODE; the list scroll position
	 * goes to the separate getPreferences store instead.
	 */
	private static final String PREFERENCE_NAME = "com.mivorio.dev315366.app303239.AudioActivity";
	
	private PlayerType playerType = PlayerType.STREAM; 
	/**
	 * Package-private so the playlist receiver can replace it; it can be null until a load or
	 * build completes, and most methods check for that.
	 */
	Playlist playlist;
	/**
	 * Reused by showToast so a new message replaces the text of the toast on screen instead of
	 * stacking toasts.
	 */
	private Toast toast = null;
	/**
	 * True when the track resources must be expanded by the playlist manager; kept across
	 * recreation under PlaylistIsExpandable.
	 */
	private boolean playlistExpandable;
	/**
	 * Set when a refresh spinner is wanted before the refresh menu item exists;
	 * onCreateOptionsMenu consumes it.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	private ImageView backgroundImage;
	/**
	 * One-shot request checked by updateListView; onCreate clears it.
	 */
	boolean pendingPlaylistSync;
	PendingAction pendingAction;

	// Track Info support
	private static final int DIALOG_PROGRESS = 0;
	/**
	 * Dialog ids for showDialog; onCreateDialog and onPrepareDialog switch on the same values.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * The running track info task, cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	boolean showingTrackInfo;
	/**
	 * Item whose info is being fetched; saved as GettingTrackInfo so a recreated activity can
	 * resume the fetch.
	 */
	AudioItem pendingTrackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog, carried through the instance state.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	
	boolean timeHidden = false;
	private boolean shareMenuEnabled = false;
	
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configChanging;
	
	private CacheRefreshTask4 playlistLoadTask;

	// Control support
	AudioService audioService;
	/**
	 * Bound cache service or null; download and delete actions fall back to intents when it is
	 * null.
	 */
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	boolean serviceBound = false;
    /**
     * serviceBound and serviceBinding together stop onStart and playTrack from binding twice while
     * a bind is pending; onStop resets both after unbinding.
     */
    private boolean serviceBinding = false;
    /**
     * Created with the activity, so the fallback runnables posted to it run on the activity's
     * thread.
     */
    private final Handler handler = new Handler();
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	/**
	 * Last text passed to setTrackTitle, kept even when no title view exists; receivers compare it
	 * with no_track, and it survives recreation as StatusText.
	 */
	String statusText;
	/**
	 * Package-private for the state receiver, which looks it up again after onStop nulls it.
	 */
	SeekBar progressBar;
	TextView timeCurrentView;
	/**
	 * Added to list positions to get playlist indices in the click and context menu handlers.
	 */
	private int listOffset = 0;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
     */
    private Parcelable listState = null;
    private int screenRotation = -1;
    
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		// Customize control area
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(R.layout.radio_controls);
			controls.setInflatedId(-1);
			View view = controls.inflate();
			if (view == null) {
				controls.setVisibility(View.GONE);
			}
			else {
				TextView textView = (TextView) view.findViewById(R.id.track_title);
				if (textView != null) {
					// parseColor throws IllegalArgumentException for a bad string, in which case
					// the layout's colour is kept.
					try {
						textView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {}
				}
			}
		}
		
	    // Buttons are looked up only when not already cached, and this activity handles their
	    // clicks in onClick.
	    if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
	    if (playButton != null)
	    	playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		
		Analytics.init(this);

		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		// Load background image
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio43823_background_image);
		}
		View view = findViewById(R.id.background_frosting);
		if (view != null) {
			// ARGB with alpha 0x7f, so the dark grey frosting lets about half of the background
			// image show through.
			int color = 0x7f333333;
			view.setBackgroundColor(color);
		}
		
		boolean fromSavedState = false;
		// Restores the track info dialog state and the title; fromSavedState is true when an info
		// fetch or dialog was active.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			fromSavedState = pendingTrackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingPlaylistSync = false;
		// When the manager is not already loading, an expandable playlist is requested from it,
		// with a maximum age of 0 when restoring track info and otherwise 86400000 ms (24 hours).
		// A non-expandable playlist is built directly from the resource arrays and shown at once.
		if (!Radio43823_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio43823_track_types, R.array.Radio43823_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAgeMillisecs = (showingTrackInfo || fromSavedState) ? 0 : 86400000l;
				loadPlaylist(maxAgeMillisecs);
			}
			else {
				playlist = new PlaylistBuilder(this)
							.setName("Radio43823/radio_playlist_303239_315366_43823")
							.addTracks(
								this,
								R.array.Radio43823_track_files,
								R.array.Radio43823_track_titles,
								R.array.Radio43823_track_descriptions,
								R.array.Radio43823_track_types
								)
							.setExpandMode(ExpandMode.AUTOMATIC)
							.setPlaylistMode(getPlaylistMode())
							.setRepeatMode(RepeatMode.OFF)
							.setOwner(getClass().getName())
							.build()
							;
				updateListView(listView);
			}
		} else {
			// A load is already running, so none is started here and the playlist receiver applies
			// its result; expandability is recomputed only on a fresh start, since saved state
			// restored it above.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio43823_track_types, R.array.Radio43823_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Shows the spinner if the manager is mid-expansion; when the menu is not ready yet,
			// showRefreshProgress defers it.
			if (Radio43823_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this);

		AppInitializer.init(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			screenRotation = display.getRotation();
		}
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Builds the share and now-playing line: the title, then any artist, album and year in
	 * parentheses joined by commas, then the URI when the item has a shareable one, all wrapped in
	 * the listening_to string. Example: title Show, artist A, no album, year Y gives Show (A, Y);
	 * with only album B it gives Show (B). With no title the bare URI is used, and a null item
	 * yields listening_to with an empty argument.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlaying = "";

		if (audioItem != null) {
			String description = audioItem.getTitle();
			if (description != null && description.length() > 0) {
				// Build full description with available elements
				StringBuilder sb = new StringBuilder();
				
				// Description
				sb.append(description);

				// Artist, album and year
				String artist = audioItem.getArtist();
				boolean artistPresent = (artist != null && artist.length() > 0);
				String album = audioItem.getAlbum();
				boolean albumPresent = (album != null && album.length() > 0);
				String year = audioItem.getYear();
				boolean yearPresent = (year != null && year.length() > 0);
				if (artistPresent || albumPresent || yearPresent) {
					sb.append(" (");
					if (artistPresent) {
						sb.append(artist);
						if (albumPresent) {
							sb.append(", ");
							sb.append(album);
						}
						if (yearPresent) {
							sb.append(", ");
							sb.append(year);
						}
					}
					else if (albumPresent) {
						sb.append(album);
						if (yearPresent) {
							sb.append(", ");
							sb.append(year);
						}
					}
					else if (yearPresent) {
						sb.append(year);
					}
					sb.append(")");
				}

				// Master
				if (audioItem.hasShareableUri()) {
					if (sb.length() > 0) {
						sb.append(" ");
					}
					sb.append(audioItem.getUri());
				}
				
				nowPlaying = sb.toString();
			}
			else {
				description = audioItem.getUri();
				if (description != null && description.length() > 0) {
					nowPlaying = audioItem.getUri();
				}
			}
		}
		
		nowPlaying = getString(R.string.listening_to, nowPlaying);
		
		return nowPlaying;
	}
	
	/**
	 * Checks run in order: external storage mounted, playlist present, valid index, not a live
	 * stream, and for ringtones a phone radio; each failure shows a toast. Only when all pass is
	 * SetRingtoneService started with the item, the playlist folder and the RingtoneManager type,
	 * whose result broadcasts SetRingtoneReceiver listens for.
	 */
	private void setAsSound(int position, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					// Check that it's not a live stream
					if (audioItem.getTrackType().isLiveStream()) {
						// Not supported on live streams
						String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					else if (!hasPhoneRadio() && (type == RingtoneManager.TYPE_RINGTONE)) {
						// Not supported on devices without phone radio
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						// Start SetRingtoneService to set track as ringtone, notification sound or alarm
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					// Error getting selected item
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				// Error, no playlist
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A missing TelephonyManager counts as having a radio, so only a reported PHONE_TYPE_NONE
	 * blocks ringtones.
	 */
	private boolean hasPhoneRadio() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist no older than the given age; the
	 * playlist receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED answers, the latter by
	 * calling expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.action.LOAD", null, this, Radio43823_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43823_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * Installs an adapter for the current playlist on first use and otherwise swaps its playlist,
	 * then restores the scroll position that savePlaybackState stored. The argument only gates the
	 * work; the list is fetched again before scrolling.
	 */
	void updateListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43823));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
			if (sharedPreferences != null) {
				int listIndex = sharedPreferences.getInt("listIndex", 0); 
				int listTop = sharedPreferences.getInt("listTop", 0);
				listView = getListView();
				listView.setSelectionFromTop(listIndex, listTop);
			}
			
			// One-shot sync. It plays the first track if the service is idle, or stopped on
			// another playlist. The flag is cleared so it does not run again.
			if (pendingPlaylistSync && playlist != null && audioService != null) {
				boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !playingThisPlaylist)) {
					playTrack(0);
				}
				pendingPlaylistSync = false;
			}
		}
	}

	/**
	 * Applies the mode to both the local playlist and the service's copy so they agree, stores it
	 * for getPlaylistMode's fallback, and toasts only a non-empty message.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		if (audioService != null) {
			Playlist trackList = audioService.getPlaylist();
			if (trackList != null) {
				trackList.setPlaylistMode(playlistMode);
			}
		}
		SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sets repeat on the service and the local playlist and stores it under REPEAT_MODE, which the
	 * repeat button's cycle in onClick reads back.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	void updatePlayPauseButtons(boolean playing) {
		// Only show pause button if the service is playing and it's playing this playlist's track
		playing = playing && isPlayingThisPlaylist();
		// Buttons missing from the layout are skipped; when both exist, exactly one of the two is
		// visible.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (playing)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (playing)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * True only when the cache service is bound, the path is non-empty and the file at the
	 * service's cache path exists.
	 */
	boolean isCached(String path) {
		return cacheService != null && path != null && path.length() > 0 && new File(cacheService.getFilePath(path)).exists();
	}
	
	
	/*
	 * Play on tap
	 */
	
	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		// Adapter positions are shifted by listOffset; negative results are ignored, and the click
		// still reaches the superclass.
		int trackPosition = position + listOffset;
		if (trackPosition >= 0) {
			playTrack(trackPosition);

			Analytics.trackEvent("Radio", "Play", "Radio43823");
		}
		super.onListItemClick(lv, v, position, id);
	}
	
	/**
	 * Marks the track current and, when the service is connected, gives it this playlist and
	 * starts that index with autoplay off; nothing is sent while audioService is null.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		// The item is taken from the adapter at the unshifted position and only checked for null
		// before playing.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null) {
			// Start playing immediately
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", position);
				startService(intent);
	
				// Clearing the cached view makes updateNowPlaying write the service's title, since
				// it only sets the title when this view is null.
				trackTitleView = null;
				// When the service is not bound yet, it is bound with the same intent; otherwise
				// the display is refreshed now.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateNowPlaying();
				}
			}
		}
	}

	void playFirstTrack() {
		playTrack(0);
	}

	/**
	 * Hands a replacement playlist to the service without losing its place. When the service holds
	 * a different playlist that matches the new one, the new list's index is set to the service's
	 * index if that still points at the service's current item, otherwise to where that item, or
	 * failing that its URI, sits in the new list. Example: service index -1, current item URI u at
	 * position 5 of the new list, so index 5 is set. A service playlist matching neither leaves
	 * the service untouched.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				Playlist.prepareComparison();
				if (!audioServicePlaylist.isEqualTo(playlist)) {
					if (!audioServicePlaylist.matches(newPlaylist)) {
						// Playing a different playlist
						return;
					}
					// See if index matches
					int syncTrackIndex = audioServicePlaylist.getCurrentIndex();
					if (syncTrackIndex == -1 || !AudioItem.isSameItem(audioServicePlaylist.getItem(syncTrackIndex), audioService.getCurrentItem())) {
						// Sync index to new playlist
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							syncTrackIndex = newPlaylist.indexOf(audioItem);
							if (syncTrackIndex == -1) {
								// Try again with filename only
								syncTrackIndex = newPlaylist.indexOfUri(audioItem.getUri());
							}
						}
						else {
							syncTrackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(syncTrackIndex)) {
						newPlaylist.setCurrentIndex(syncTrackIndex);
					}
				}
				// Copies the service's playback state onto the new list before it replaces the
				// service's copy.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}


	void setTimeText(String timeText) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	/**
	 * Both connection objects receive this activity; audioConnection is bound in onStart and
	 * playTrack and unbound in onStop.
	 */
	private ServiceConnection audioConnection = new RadioAudioServiceConnection2(this);
	private ServiceConnection cacheConnection = new RadioCacheServiceConnection2(this);

	/**
	 * Maps the three RingtoneManager types to labels and throws for any other;
	 * onContextItemSelected passes only these three.
	 */
	private String getSoundTypeName(int type) {
		String name;
		switch (type) {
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

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play resends this playlist to the service and plays its current index, or index 0
			// when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
					startService(intent);
					Analytics.trackEvent("Radio", "Play", "Radio43823");
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);				
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// When the service plays this list, previous goes to the service; otherwise only
				// the local index moves and the list redraws to show it.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);				
				}
				else if (playlist != null) {
					// Previous track and update list
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					// Error, no playlist
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				// Same split as previous: the service advances its own list, or the local playlist
				// advances manually.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);				
				}
				else if (playlist != null) {
					// Next track and update list
					playlist.advance(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					// Error, no playlist
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE based on getPlaylistMode.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF from the stored preference,
				// defaulting to OFF; valueOf throws if the stored name is not a RepeatMode.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// The item id carries the unshifted list position set in onCreateContextMenu, and the
		// group id picks the action; -1 and unknown groups go to the superclass.
		int position = item.getItemId();
		if (position != -1) {
			handled = true;
			position += listOffset;
			switch (item.getGroupId()) {
			case 1:
				// Set as ringtone
				if (ringtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				// Set as notification sound
				if (notificationSoundEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				// Set as alarm
				if (alarmSoundEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Share track
				{
					if (shareEnabled) {
						Intent intent = null;
						AudioItem audioItem = null;
						if (playlist != null) {
							audioItem = playlist.getItem(position);
							if (audioItem != null) {
								String title = buildNowPlayingText(audioItem);
								// An empty built title falls back to listening_to with the action
								// bar title.
								title = (title.length() == 0) ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex)) : title;
								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
							}
							else {
								// Error getting selected item
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							// Error, no playlist
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
				}
				break;
			case 6:
				// Show track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						pendingTrackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case 11:
				// Download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					// Skips live streams and items that are not downloadable; without a bound
					// cache service the request goes to AudioCacheService by intent with AUTOPLAY
					// true here and false in case 12.
					if (audioItem != null && audioItem.isDownloadable()) {
						if (!audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null)
							{
								cacheService.downloadAudio(audioItem.getUri(), false, true);
							}
							else {
								Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", true);
								startService(intent);
							}
							Analytics.trackEvent("Radio", "Play", "Radio43823");
						}
					}
				}
				break;
			case 12:
				// Download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable()) {
						if (!audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null)
							{
								cacheService.downloadAudio(audioItem.getUri(), false, false);
							}
							else {
								Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			case 13:
				// Cancel download
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				// Play track
				playTrack(position);
				Analytics.trackEvent("Radio", "Play", "Radio43823");
				break;
			case 15:
				// Play track
				playTrack(position);
				Analytics.trackEvent("Radio", "Play", "Radio43823");
				break;
			case 16:
				// Pause current track
				if (audioService != null && playlist != null)
				{
					// Pause, stop and reset act on the track only when it is current in this
					// playlist and the service is on this playlist.
					boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
					boolean playingThisTrack = playingThisPlaylist && playlist.isCurrentIndex(position);
					if (playingThisTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);				
					}
				}
				break;
			case 17:
				// Stop current track
				if (audioService != null && playlist != null)
				{
					boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
					boolean playingThisTrack = playingThisPlaylist && playlist.isCurrentIndex(position);
					if (playingThisTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);				
					}
				}
				break;
			case 18:
				// Reset track to start
				if (audioService != null && playlist != null)
				{
					boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
					boolean playingThisTrack = playingThisPlaylist && playlist.isCurrentIndex(position);
					boolean updated = false;
					// The playing track is rewound; in both branches its saved progress in the
					// cache service is reset to 0, and the list redraws only if something changed.
					if (playingThisTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.processRewindRequest();
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(position), 0);
						}
						updated = true;
					}
					else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(position), 0);
						updated = true;
					}
					if (updated) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// Delete download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// Deletes through the bound cache service, or asks AudioCacheService by
						// intent when it is not bound.
						if (cacheService != null) {
							cacheService.deleteAudio(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						} 
					}
				}
				break;
			default:
				handled = false;
				break;
			}
		}
		return handled || super.onContextItemSelected(item);
	}
	
	/**
	 * Records the text in statusText first so it is saved and compared even when the title view is
	 * missing.
	 */
	void setTrackTitle(String description) {
		statusText = description;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setText(description);
		}
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		// Dereference and/or release all objects
		AudioService audioService = this.audioService;
		// Cancels the info task and drops the service and item references; the background image's
		// drawables are cleared so this view no longer holds the bitmap.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Called once per id by the managed dialog mechanism; onPrepareDialog fills in the
		// contents each time a dialog is shown.
		Dialog dialog;
		switch (id) {
		case DIALOG_PROGRESS:
			dialog = DialogHelper.createDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach the
				// rows and the scroll view.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null); 
				dialog = (new AlertDialog.Builder(this))
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new FlagClearClickListener(this))
					.setOnCancelListener(new FlagClearCancelListener(this))
					.create();
			}
			break;
		case DIALOG_GETTING_TRACK_INFO:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				String message = getString(R.string.getting_track_info);
				progressDialog.setMessage(message);
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog is handled by CancelTaskOnDismissListener, which
				// receives this activity.
				progressDialog.setOnCancelListener(new CancelTaskOnDismissListener(this));
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

    @Override
	public Object onRetainNonConfigurationInstance() {
    	configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Items use the raw list position as their id, so onContextItemSelected adds listOffset;
		// only the info, ringtone, notification, alarm and share groups are offered, each behind
		// its flag, with ringtone also needing a phone radio.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasPhoneRadio()) {
				menu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}	

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		
		// Saves the list position on every pause so updateListView can restore it later.
		savePlaybackState();

		configChanging = false;
	}

	private void savePlaybackState() {
		// The position is the first visible row plus the pixel top of its view, usually zero or
		// negative; with no rows the top is 0. Example: row 4 scrolled 30 pixels off the top saves
		// listIndex 4 and listTop -30, which setSelectionFromTop reapplies.
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();
		// Save list position and playback state
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex); 
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
		case DIALOG_TRACK_INFO:
			// Each optional field shows its heading, divider and text only when non-empty and
			// otherwise hides all three; a missing title shows track_has_no_title instead.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));						
					}
				}
				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				
				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						// Scroll the dialog if necessary
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the dialog has been laid out.
							scrollView.post(new ScrollToPositionRunnable5(this, scrollView));
						}
					}
				}
				else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
			break;
		// The info task is started here each time the progress dialog is prepared, chosen by item
		// type: live streams query the remote URI, assets are opened from the playlist folder, and
		// other items are read as files.
		case DIALOG_GETTING_TRACK_INFO:
			AudioItem audioItem = pendingTrackInfoItem;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					// Live stream
					pendingTrackInfoItem = audioItem;
					RadioTrackInfoListener2 listener = new RadioTrackInfoListener2(this, audioItem);
					RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
					trackInfoTask = remoteInfoTask;
					remoteInfoTask.execute(new String[] { audioItem.getUri() });
				}
				else {
					// MediaMetadataRetriever
					pendingTrackInfoItem = audioItem;
					TrackInfoLoadedListener listener = new TrackInfoLoadedListener(this, audioItem);
					
					if (audioItem.isAsset()) {
						// Asset
						AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
						trackInfoTask = assetInfoTask; 
	        			try {
	        				String fileName = audioItem.getUri();
	        				String assetFolder = playlist != null ? playlist.getFolder() : null;
	        				// Asset paths become folder/uri when the playlist has a non-empty
	        				// folder; for example folder a and uri b.mp3 give a/b.mp3.
	        				if (assetFolder != null && !"".equals(assetFolder)) {
	        					fileName = assetFolder + "/" + fileName;
	        				}
	        				AssetFileDescriptor fd = getAssets().openFd(fileName);
	        				assetInfoTask.execute(new AssetFileDescriptor[] { fd });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoFallback(this, audioItem));
							}
						}
					}
					else {
						// File
						TrackInfoLoader trackInfoLoader = new TrackInfoLoader(listener);
						trackInfoTask = trackInfoLoader; 
						trackInfoLoader.execute(new String[] { audioItem.getUri() });
					}
				}
			}
			else {
				// With no pending item a toast runnable is posted and the failure is recorded in
				// analytics.
				if (handler != null) {
					handler.post(new UnableToGetTrackInfoToast2(this));
				}
				Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
			break;
		case DIALOG_PROGRESS:
			DialogHelper.prepareDialog(dialog);
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the options menu from XML
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share provider is wired only when shareMenuEnabled is set; otherwise its item is
		// removed.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				Intent shareIntent = createShareIntent();
				provider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);

		// The refresh item is kept only when the playlist can be refreshed, and a spinner
		// requested before the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {				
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
	 * Prefers the service's now-playing text plus any shareable URI; with no current service track
	 * it describes the playlist's current item, and if the title is still empty it uses
	 * listening_to with the action bar title.
	 */
	private Intent createShareIntent() {
		String title = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to, trackTitle);
			}
			
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.hasShareableUri()) {
					// Master audio track - show channel and currently playing track
					if (title.length() > 0) {
						title += " ";
					}
					title += audioItem.getUri();
				}
			} 
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			title = buildNowPlayingText(audioItem);
		}
		title = (title.length() == 0) ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex)) : title;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, title);
		return shareIntent;
	}

	/**
	 * Shows the spinner on the refresh item, or records the request in refreshInProgress when the
	 * menu is not built yet.
	 */
	private void showRefreshProgress() {
		MenuItem actionItem = refreshMenuItem;
		if (actionItem != null) {
			actionItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else {
			// Start the progress once the action item is available
			refreshInProgress = true;
		}
	}
	
	/**
	 * Also clears any deferred request so a later menu build does not show a spinner.
	 */
	final void hideRefreshProgress() {
		MenuItem actionItem = refreshMenuItem;
		if (actionItem != null) {
			actionItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Acts only while the service plays this playlist. A known position is formatted, -1 shows
	 * 0:00, and while playing positionUpdater is posted to run after 1000 ms.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				}
				else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(positionUpdater, 1000L);
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);				
			}
			handled = true;
			break;
		case R.id.refresh:
			// Saves the list position before expanding so the refreshed list reopens at the same
			// row.
			savePlaybackState();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio43823");
			Analytics.trackEvent("Radio", "Refresh", null);
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);				
			handled = true;
			break;
		// Shuffle items leave handled false, so the item still passes on to ActionBarHelper and
		// the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		// Shows the no_current_track toast whenever chosen, whether or not a playlist exists.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService2 = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		// Unhandled items go to ActionBarHelper first, then to the superclass.
		return handled ? handled : ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For an expandable playlist the manager's stored status decides: EXPANDED re-expands,
		// SAVED reloads with a 24 hour maximum age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio43823_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				// Fetch latest list
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				long maxAgeMillisecs = 86400000l;
				loadPlaylist(maxAgeMillisecs);
			}
		}
	}

	/*
	 * Expand and save playlist
	 */
	final void expandPlaylist() {
		// Builds an empty playlist shell with the same name and modes and puts it in the manager's
		// static holder; the intent supplies the resource array ids, the JSON filename and
		// SAVE_AFTER_EXPANDING. The playlist receiver handles the PLAYLIST_EXPANDED answer and
		// hides the spinner shown here.
		Intent expandIntent = new Intent("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio43823_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
			.setName("Radio43823/radio_playlist_303239_315366_43823")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (playlist != null) {
			// Pass playlist to expand
			Radio43823_PlaylistManager.setPlaylist(playlist);
			expandIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43823_track_files);
			expandIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43823_track_titles);
			expandIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43823_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43823_track_types);
			expandIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43823_playlist.json");
			expandIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			// Error, can't expand playlist
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// Update list view from resources
			ListView listView = getListView();
			updateListView(listView);
		}
	}
	
	/**
	 * Priority is the activity's playlist, then the service, then the stored PLAYLIST_MODE
	 * defaulting to SEQUENTIAL; valueOf throws on an unknown stored name.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			}
			else {
				playlistMode = PlaylistMode.valueOf(getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
			}
		}
		return playlistMode;
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.action.SAVE", null, this, Radio43823_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43823_playlist.json");
		// The playlist must be in the manager's holder before the SAVE intent goes out, since the
		// intent carries only the filename.
		Radio43823_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	/**
	 * False when either the service or the playlist is null; otherwise decided by Playlist.matches
	 * against the service's copy.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean playingThisPlaylist = false;
		if (audioService != null && playlist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			playingThisPlaylist = playlist.matches(audioServicePlaylist);
		}
		return playingThisPlaylist;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		
		// Keys here mirror those read in onCreate and onRestoreInstanceState; the scroll offset is
		// saved only while the info dialog is showing.
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			state.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null)
			{
				View view = trackInfoView.findViewById(R.id.scrollview);
				if (view != null)
				{
					trackInfoScrollY = view.getScrollY();
					state.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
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

	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

		playerType = PodcastPreferences.getPlayerType(this);
		
		// Bind audio service
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev315366.app303239.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Register audio service broadcast receiver
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio43823$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		// Register SetRingtoneService broadcast receiver
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio43823$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		// Register PlaylistManager broadcast receiver
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio43823$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
		
		// Set button states
		updateNowPlaying();

		Analytics.startSession(this, "Radio");
	}

	private Radio43823$AudioServiceReceiver audioServiceReceiver;
	private Radio43823$PlaylistManagerReceiver playlistReceiver;
	private Radio43823$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * These flags gate both the context menu entries and their handlers; only sharing starts
     * enabled.
     */
    private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;

	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved unless the manager is already saving it.
		if (playlistExpandable && !Radio43823_PlaylistManager.isSaving(this)) {
			// Ensure playlist is saved
			savePlaylist();
		}

		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}

		// Unbind existing player
		if (serviceBound) {
			// Unbinding resets both flags so the next onStart binds again.
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		// Unregister broadcast receivers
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
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Views are dropped and looked up again lazily, and hideRefreshProgress also clears any
		// deferred spinner request.
		trackTitleView = null;
		progressBar = null;
		
		hideRefreshProgress();

		ActivityTracker.onStop(this);
		
		Analytics.endSession(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService audioService2 = audioService;
	}

	/**
	 * Package-private so the state receivers can start and stop it; its runnable receives this
	 * activity.
	 */
	ProgressTimer positionTimer = new ProgressTimer(new RadioBlinkRunnable2(this));
	/**
	 * Posted by updateNowPlaying one second after it sees the service playing.
	 */
	Runnable positionUpdater = new ProgressTicker(this);
}
