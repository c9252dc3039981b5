/*
 * Shows a fixed radio playlist as a list with play, pause and stop controls, and drives playback
 * through a bound audio service. At creation it either builds the playlist directly from the
 * Radio43811 resource arrays or, when those can expand, asks the playlist manager service to load
 * the saved copy, whose result arrives later through the playlist receiver. onStart binds the
 * audio service and registers the three receivers, and onStop unbinds and unregisters them, so
 * broadcasts update the screen only between those calls. The playlist, the service reference and
 * the seek bar, time and title views are package-private fields that the receivers and helper
 * classes read and write directly.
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
import android.text.format.DateUtils;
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

public class Radio43811 extends SherlockListActivity implements View.OnClickListener {
	// Static instance of the theme helper
	private static ThemeHelper themeHelper = new ThemeHelper();
	private static boolean firstLaunch = true;

	// The dialog IDs
	private static final int DIALOG_PRE_HONEYCOMB_OPTIONS_MENU = 0;
	private static final int DIALOG_TRACK_INFO_ID = 2;
	private static final int DIALOG_TRACK_INFO_WAIT_ID = 3;
	// The context menu groups
	private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
	private static final int CONTEXT_MENU_GROUP_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_GROUP_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_GROUP_SHARE = 4;
	private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_GROUP_CACHE_AND_PLAY = 11;
	private static final int CONTEXT_MENU_GROUP_CACHE = 12;
	private static final int CONTEXT_MENU_GROUP_CANCEL_CACHE_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_GROUP_PLAY = 14;
	private static final int CONTEXT_MENU_GROUP_PLAY_FROM_BEGINNING = 15;
	private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
	private static final int CONTEXT_MENU_GROUP_STOP = 17;
	private static final int CONTEXT_MENU_GROUP_CLEAR_POSITION = 18;
	private static final int CONTEXT_MENU_GROUP_DELETE_CACHED_FILE = 19;
	// The playlist manager action constants
	private static final String ACTION_LOAD_PLAYLIST = "com.mivorio.dev315366.app303239.Radio43811.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE_PLAYLIST = "com.mivorio.dev315366.app303239.Radio43811.PlaylistManager.action.SAVE";
	private static final String ACTION_PLAYLIST_EXPAND = "com.mivorio.dev315366.app303239.Radio43811.PlaylistManager.action.EXPAND";
	private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev315366.app303239.Radio43811.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev315366.app303239.Radio43811.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_ERROR = "com.mivorio.dev315366.app303239.Radio43811.PlaylistManager.broadcast.ERROR";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303239.Radio43811.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303239.Radio43811.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	// The playlist filename
	protected static final String PLAYLIST_FILE = "Radio43811_playlist.json";
	// The preference filename
	private static final String PREFERENCE_FILE = "com.mivorio.dev315366.app303239.AudioActivity";

	// The theme id of this activity
	int themeId = -1;
	// The audio player type
	private PlayerType playerType = PlayerType.STREAM;
	// The status text
	String statusText;
	// The offset between list positions and playlist indices
	private int playlistOffset;
	// The list state
	private Parcelable listState;
	// The audio service reference
	AudioService audioService;
	// The cache service reference
	AudioCacheService audioCacheService;
	// The current playlist
	Playlist playlist;
	// The toast to display
	private Toast toast = null;
	// Whether the service is bound
	boolean serviceBound = false;
	// Whether the service is in the process of being bound
	private boolean serviceBinding = false;
	// Whether the cache service is bound
	boolean cacheServiceBound;
	// Whether to show the context menu option for setting the ringtone
	private boolean ringtoneAllowed = false;
	// Whether to show context menu options for setting the notification sound
	private boolean notificationAllowed = false;
	// Whether to show context menu options for setting the alarm sound
	private boolean alarmAllowed = false;
	// Whether to show context menu entries for sharing
	private boolean shareAllowed = true;
	// Whether the share action provider is used in the options menu
	private boolean shareEnabled = false;
	boolean timeHidden = false;
	// A reference to the list task
	private ListTask listTask;
	PendingAction pendingAction;
	// The flag used to indicate the activity needs to update the list
	boolean needsListRefresh;
	// A reference to the play button
	private ImageButton playButton;
	// A reference to the pause button
	private ImageButton pauseButton;
	// A reference to the stop button
	private ImageButton stopButton;
	// A reference to the background image
	private ImageView backgroundImage;
	// A reference to the seekbar
	SeekBar seekBar;
	// A reference to the track title TextView
	private TextView trackTitleView;
	// A reference to the current time TextView
	TextView timeCurrent;
	// Whether the activity is currently configuring
	private boolean retainingConfiguration;
	// A reference to the refresh menu item
	private MenuItem refreshMenuItem;
	// Whether to show the refresh progress once the refresh action is ready
	private boolean progressVisible;
	// Whether the refresh action is shown
	private boolean needRefreshAction;
	// Whether the playlist can be expanded
	private boolean playlistExpandable;
	// The track info title
	String trackInfoTitle;
	// The track info album
	String trackInfoAlbum;
	// The track info artist
	String trackInfoArtist;
	// The track info year
	String trackInfoYear;
	// The ShoutCast title
	String trackInfoShoutcast;
	// The track info description
	String trackInfoDescription;
	// The view used for track info
	private View trackInfoView;
	// Whether the activity is currently showing track info
	boolean showingTrackInfo;
	// The track info item that is being loaded
	AudioItem trackInfoItem;
	// The task loading the track info
	TrackInfoTask trackInfoTask;
	// The scroll Y value for the track info
	int trackInfoScrollY;
	// The handler used to post track info messages
	private final Handler handler = new Handler();
	// The current screen rotation
	private int displayRotation = -1;
	// The ringtoneReceiver
	private Radio43811$SetRingtoneReceiver setRingtoneReceiver;
	// The playlistReceiver
	private Radio43811$PlaylistManagerReceiver playlistReceiver;
	// The audioServiceReceiver
	private Radio43811$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Build the "listening to" text for the given item: its title, followed
	 * by artist, album and year in parentheses if they exist, and its URL if
	 * it is visible
	 * 
	 * @param item
	 *            The track object
	 * @return The formatted "listening to" text
	 */
	private String buildNowPlayingText(AudioItem item) {
		// The text starts empty, so an item with neither a title nor a URI yields the listening_to
		// format with an empty argument.
		String nowPlayingText = "";

		if (item != null) {
			String trackName = item.getTitle();
			if ((trackName != null) && (trackName.length() > 0)) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null)
						&& (artist.length() > 0) ? true : false;
				boolean hasAlbum = (album != null) && (album.length() > 0) ? true
						: false;
				boolean hasYear = (year != null) && (year.length() > 0) ? true
						: false;
				// Example: title "Song", artist "A", no album and year "1999" gives "Song (A,
				// 1999)". With only a year it gives "Song (1999)", and with no artist, album or
				// year it gives just "Song".
				if (hasArtist || hasAlbum || hasYear) {
					nowPlayingText = trackName + " (";
					if (hasArtist) {
						nowPlayingText += artist;
						if (hasAlbum) {
							nowPlayingText += ", " + album;
						}
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if (hasAlbum) {
						nowPlayingText += album;
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if (hasYear) {
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				} else {
					nowPlayingText = trackName;
				}
				// The URI is appended after a space only for items that report a shareable URI.
				if (item.hasShareableUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += item.getUri();
				}
			} else {
				// Without a title the URI alone is used, whether or not it is shareable.
				String trackUrl = item.getUri();
				if ((trackUrl != null) && (trackUrl.length() > 0)) {
					nowPlayingText = item.getUri();
				}
			}
		}

		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * Set the given track as the phone's ringtone
	 * 
	 * @param position
	 *            The track position in the playlist
	 * @param type
	 *            The ringtone type
	 */
	private void setAsRingtone(int position, int type) {
		// Storage is checked first, so an unmounted card produces its own toast before the
		// playlist is even looked at.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range position leaves item null and falls through to the
				// could-not-get-item toast.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!isTelephonyAvailable()
							&& (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// The copy and registration are delegated to SetRingtoneService. Its
						// RINGTONE_SET or ERROR broadcast comes back to setRingtoneReceiver.
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra(
								"com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(
					R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Load the playlist from a file
	 */
	private void loadPlaylist(long maxAge) {
		// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. onCreate passes a day
		// in milliseconds as maxAge, or 0 when track info was active.
		Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, this,
				Radio43811_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILE);
		intent.putExtra(
				"com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/**
	 * Set the adapter for the list view
	 */
	void refreshListAdapter(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls hand the current playlist to the
			// existing adapter instead of replacing it.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio43811));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore list state
			int listIndex = 0, listTop = 0;
			// This restores the scroll position that savePlaybackState wrote to the activity's own
			// preferences, defaulting to the top (0, 0). These preferences are separate from
			// PREFERENCE_FILE, which holds the playlist and repeat modes.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				listIndex = prefs.getInt("listIndex", 0);
				listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// needsListRefresh is consumed once here. Track 0 is auto-played only if the service
			// is idle, or is stopped on a different playlist.
			if (needsListRefresh && (playlist != null)
					&& (audioService != null)) {
				boolean isSamePlaylist = playlist.matches(audioService
						.getPlaylist());
				if (audioService.isIdle()
						|| (audioService.isStopped() && !isSamePlaylist)) {
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	/**
	 * Set the playlist mode and display a toast containing the given message,
	 * if any
	 * 
	 * @param mode
	 *            The mode
	 * @param message
	 *            The toast message
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		// The mode is set on both the activity's playlist and the service's playlist, because the
		// two can be different objects.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		// This local shadows the playlist field for the rest of the method.
		Playlist playlist = null;
		if (audioService != null) {
			playlist = audioService.getPlaylist();
		}
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		// Persist shuffle mode
		SharedPreferences prefs = getSharedPreferences(PREFERENCE_FILE,
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so the new mode is already stored when the toast
				// shows.
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Set the repeat mode and display a toast containing the given message, if
	 * any
	 * 
	 * @param mode
	 *            The mode
	 * @param message
	 *            The toast message
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// The service gets the mode directly, as well as through the playlist below.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// Persist repeat mode
		SharedPreferences prefs = getSharedPreferences(PREFERENCE_FILE,
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// The repeat toggle in onClick reads this stored value rather than the playlist,
				// so it cycles from whatever was saved last.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Show a Toast containing the given message
	 * 
	 * @param message
	 *            The message to display
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			// One Toast is kept and reused, so each new message replaces the text of the same
			// toast.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Show the pause button if showPause is true and the current playlist is
	 * playing, otherwise show the play button.
	 * 
	 * @param showPause
	 *            Whether to show the pause button
	 */
	void updatePlayPauseButtons(boolean showPause) {
		boolean playing = false;
		// Pause is shown only when the caller asks for it and the service holds this activity's
		// playlist; in every other case play is shown.
		if (showPause && isPlayingCurrentPlaylist()) {
			playing = true;
		}

		// The buttons are looked up lazily because the controls come from an inflated ViewStub.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Return whether the given URL has been cached to a file
	 * 
	 * @param url
	 *            The audio URL
	 * @return true if the cached file exists
	 */
	boolean isCached(String url) {
		// Returns false when the cache service is not bound or the URL is null or empty; otherwise
		// it checks whether the file at the cache service's path exists.
		return (audioCacheService != null) && (url != null)
				&& (url.length() > 0)
				&& new File(audioCacheService.getFilePath(url)).exists();
	}

	/**
	 * Play the specified track in the current playlist
	 * 
	 * @param position
	 *            The index of the track
	 */
	void playTrack(int position) {
		if (playlist != null) {
			// The index is stored on the playlist before the playlist is handed to the service,
			// and it is also sent as the TRACK_INDEX extra.
			playlist.setCurrentIndex(position);
		}
		// The item comes from the list adapter, so position must be an adapter position and the
		// adapter must already be set.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				intent.putExtra(
						"com.mivorio.dev315366.app303239.extra.TRACK_INDEX",
						position);
				// The service is started as well as bound, with the same intent, so it can keep
				// playing after this activity unbinds in onStop.
				startService(intent);
				// Clearing the cached title view makes updatePlaybackUi rewrite the title, since
				// it only sets the title when this view is null.
				trackTitleView = null;
				if (!serviceBound) {
					// serviceBinding stops onStart from issuing a second bind while this one is in
					// progress.
					serviceBinding = true;
					bindService(intent, audioServiceConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}
	}

	/**
	 * Hand the given playlist to the audio service, keeping the current track
	 * and playback state if the service plays the same source
	 * 
	 * @param newPlaylist
	 *            The playlist to hand over
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		// Nothing happens without a service or a new playlist.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// When the service already holds an equal playlist, its index is kept and only the
				// playback state is copied.
				if (!servicePlaylist.isEqualTo(playlist)) {
					// A service playing a different source keeps its own playlist, and the new one
					// is not handed over.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// Match up the track index
					int currentIndex = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if it still points at the service's
					// current item. Otherwise the item is searched for in the new playlist, first
					// as an item and then by URI. Example: service index 3 now holds another item,
					// and the current item is found at 5 in the new playlist, so the new index
					// becomes 5.
					if (currentIndex == -1
							|| !AudioItem.isSameItem(
									servicePlaylist.getItem(currentIndex),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem
										.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// A failed match (-1) or an out-of-range index leaves the new playlist's own
					// current index unchanged.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}

				// Copy state to the new playlist from the current playlist
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// A service with no playlist gets the new one without any index matching.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Set the current time in the text view
	 * 
	 * @param time
	 *            The formatted time string
	 */
	void setCurrentTime(String time) {
		// The time view is looked up lazily, so this is harmless before the controls exist.
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(time);
		}
	}

	/**
	 * Get the string for the given ringtone type
	 * 
	 * @param type
	 *            The ringtone type
	 * @return The ringtone type name
	 */
	private String getRingtoneTypeName(int type) {
		String typeName = null;

		switch (type) {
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
			// Any type other than the three RingtoneManager constants throws; every caller in this
			// class passes one of them.
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return typeName;
	}

	/**
	 * Set the status text
	 * 
	 * @param text
	 *            The text to display
	 */
	void setTrackTitle(String text) {
		// statusText is stored even if the view is missing, because onSaveInstanceState saves it
		// and the receivers compare it with the no-track text.
		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Expand the playlist
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(ACTION_PLAYLIST_EXPAND, null,
				getApplicationContext(), Radio43811_PlaylistManager.class);
		// The builder makes an empty, named playlist; the manager fills in its tracks from the
		// resource arrays passed below.
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist playlist = builder
				.setName("Radio43811/radio_playlist_303239_315366_43811")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();
		if (playlist != null) {
			// The playlist is handed over through the manager's static slot, and the receiver
			// reads the same slot back when EXPANDED arrives.
			Radio43811_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra(
					"com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio43811_track_files);
			intent.putExtra(
					"com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio43811_track_titles);
			intent.putExtra(
					"com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio43811_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio43811_track_types);
			intent.putExtra(
					"com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILE);
			// SAVE_AFTER_EXPANDING asks the manager to write the result to PLAYLIST_FILE, which
			// loadPlaylist reads later.
			intent.putExtra(
					"com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			// The spinner stays until the receiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING
			// status.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// When building fails, the list is refreshed with whatever playlist is already set.
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Return the current playlist mode
	 * 
	 * @return The playlist mode
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;

		if (mode == null) {
			// Priority runs from the activity's playlist, to the service, to the saved preference,
			// which defaults to SEQUENTIAL. valueOf throws if a stored name is not a PlaylistMode
			// constant.
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.valueOf(getSharedPreferences(PREFERENCE_FILE,
						MODE_PRIVATE).getString("PLAYLIST_MODE",
						PlaylistMode.SEQUENTIAL.name()));
			}
		}

		return mode;
	}

	/**
	 * Save playback state
	 */
	private void savePlaybackState() {
		// The first visible row and its pixel offset are saved so refreshListAdapter can restore
		// the scroll with setSelectionFromTop.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child view, so the offset is 0.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null) {
					// The player state and current index are stored only when a playlist exists.
					editor.putString("playerState",
							playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * Return whether or not the audio service is playing the current
	 * playlist
	 * 
	 * @return true if the audio service is playing the current playlist
	 */
	final boolean isPlayingCurrentPlaylist() {
		boolean isPlayingCurrentPlaylist = false;

		// This is true whenever the service holds a playlist that matches this one, whether or not
		// audio is actually playing.
		if ((audioService != null) && (playlist != null)
				&& playlist.matches(audioService.getPlaylist())) {
			isPlayingCurrentPlaylist = true;
		} else {
			isPlayingCurrentPlaylist = false;
		}

		return isPlayingCurrentPlaylist;
	}

	/**
	 * Return whether the telephony hardware is available
	 * 
	 * @return True if telephony is available
	 */
	private boolean isTelephonyAvailable() {
		// A missing TelephonyManager counts as available; only PHONE_TYPE_NONE makes this false.
		boolean available = true;

		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null) {
			int phoneType = telephony.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				available = false;
			}
		}

		return available;
	}

	/**
	 * Create the share Intent
	 * 
	 * @return The Intent
	 */
	private Intent createShareIntent() {
		String shareText = "";

		// With a current track in the service, the share text is the service's now-playing text,
		// unless that is empty or equals the no-track string, followed by the item's shareable URI
		// if it has one.
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			String trackName = audioService.getNowPlayingText();
			if ((trackName != null) && (trackName.length() > 0)
					&& !trackName.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackName);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.hasShareableUri()) {
					if (shareText.length() > 0) {
						shareText += " ";
					}
					shareText += item.getUri();
				}
			}
		} else if (playlist != null) {
			int index = playlist.getCurrentIndex();
			if (index != -1) {
				shareText = buildNowPlayingText(playlist.getCurrentItem());
			}
		}
		// If nothing else produced text, the action bar title is shared instead.
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to,
					ActionBarHelper.getTitle(this, themeId));
		}

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

		return shareIntent;
	}

	/**
	 * Show the refresh progress
	 */
	private void showRefreshProgress() {
		// Before the options menu exists there is no item to animate, so progressVisible records
		// the request and onCreateOptionsMenu replays it.
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		} else {
			progressVisible = true;
		}
	}

	/**
	 * Hide the refresh progress
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clearing progressVisible also cancels a request that is still waiting for the menu.
		progressVisible = false;
	}

	/**
	 * Update the play position and the play/pause buttons
	 */
	final void updatePlaybackUi() {
		// Nothing changes while the service is unbound or holds another playlist.
		if ((audioService != null) && isPlayingCurrentPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is rewritten only after the cached view has been cleared, as playTrack
				// and onStop do.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				// A position of -1 means the service has none, and the time shows "0:00".
				if (position != -1) {
					setCurrentTime(TimeFormatter.format(position));
				} else {
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeCurrent != null) {
						// timeUpdater is posted to run once after one second, and only while audio
						// is playing.
						timeCurrent.postDelayed(timeUpdater, 1000L);
					}
				}
			} else {
				setCurrentTime("0:00");
			}
			// The buttons follow the service's real playing flag rather than the caller's.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Save the playlist
	 */
	final void savePlaylist() {
		Intent intent = new Intent(ACTION_SAVE_PLAYLIST, null, this,
				Radio43811_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILE);
		// The static slot must be set before the service starts, so that the manager saves this
		// playlist.
		Radio43811_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * @see SherlockListActivity#onActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No activity results are handled beyond the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @see SherlockListActivity#onBackPressed
	 */
	@Override
	public void onBackPressed() {
		// The tracker is notified before the superclass finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * @see View.OnClickListener#onClick
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			// Play hands the playlist to the service first, so the play action applies to this
			// playlist at its current index.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					// Without a playlist the index is 0; with one it is getCurrentIndex, which may
					// be -1.
					int position = 0;
					if (playlist != null) {
						position = playlist.getCurrentIndex();
					}
					intent.putExtra(
							"com.mivorio.dev315366.app303239.extra.TRACK_INDEX",
							position);
					// The player type extra is 3, the same value that onStart sends when binding.
					intent.putExtra(
							"com.mivorio.dev315366.app303239.extra.PLAYER_TYPE",
							3);
					startService(intent);

					Analytics.trackEvent("Radio", "Play", "Radio43811");
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// Previous and next go to the service only when it holds this playlist. Otherwise
				// only the local index moves and the list is redrawn, without playing anything.
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so this acts as a
				// two-way toggle.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							"Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							"Shuffle is off.");
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, starting
				// from the saved preference. valueOf throws on an unknown stored name.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
						PREFERENCE_FILE, MODE_PRIVATE).getString("REPEAT_MODE",
						RepeatMode.OFF.name()));
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;

		// onCreateContextMenu uses the adapter position as the item id, so playlistOffset is added
		// here to get the playlist index.
		int position = item.getItemId();
		if (position != ListView.INVALID_POSITION) {
			position += playlistOffset;
			AudioItem audioItem = null;
			switch (item.getGroupId()) {
			case CONTEXT_MENU_GROUP_RINGTONE:
				// The permission flags are checked again here, even though onCreateContextMenu
				// adds these entries only when the flags are set.
				if (ringtoneAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_MENU_GROUP_NOTIFICATION_SOUND:
				if (notificationAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_MENU_GROUP_ALARM_SOUND:
				if (alarmAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_MENU_GROUP_SHARE:
				if (shareAllowed) {
					Intent intent = null;
					if (playlist != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String shareText = buildNowPlayingText(audioItem);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this,
												themeId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case CONTEXT_MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						trackInfoItem = audioItem;
						// Showing the wait dialog triggers onPrepareDialog, which starts loading
						// info for trackInfoItem.
						showDialog(DIALOG_TRACK_INFO_WAIT_ID);
					}
				}
				break;
			case CONTEXT_MENU_GROUP_CACHE_AND_PLAY:
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// Only downloadable items that are not live streams are cached.
						if (audioItem.isDownloadable()
								&& !audioItem.getTrackType().isLiveStream()) {
							// A bound cache service is called directly. Otherwise a DOWNLOAD
							// intent with AUTOPLAY true starts the service.
							if (audioCacheService != null) {
								audioCacheService.downloadAudio(
										audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent(
										"com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.mivorio.dev315366.app303239.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra(
										"com.mivorio.dev315366.app303239.extra.AUTOPLAY",
										true);
								startService(intent);
							}

							Analytics.trackEvent("Radio", "Play", "Radio43811");
						}
					}
				}
				break;
			case CONTEXT_MENU_GROUP_CACHE:
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioItem.isDownloadable()
								&& !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadAudio(
										audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent(
										"com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.mivorio.dev315366.app303239.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra(
										"com.mivorio.dev315366.app303239.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}
				}
				break;
			case CONTEXT_MENU_GROUP_CANCEL_CACHE_DOWNLOAD:
				// Cancelling needs a bound cache service; there is no intent fallback.
				if ((playlist != null) && (audioCacheService != null)) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case CONTEXT_MENU_GROUP_PLAY:
				playTrack(position);
				Analytics.trackEvent("Radio", "Play", "Radio43811");
				break;
			case CONTEXT_MENU_GROUP_PLAY_FROM_BEGINNING:
				// This does the same as plain play, by calling playTrack.
				playTrack(position);
				Analytics.trackEvent("Radio", "Play", "Radio43811");
				break;
			case CONTEXT_MENU_GROUP_PAUSE:
				if ((audioService != null) && (playlist != null)) {
					// Pause and stop act only on the track that is current in this playlist while
					// the service holds it.
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case CONTEXT_MENU_GROUP_STOP:
				if ((audioService != null) && (playlist != null)) {
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case CONTEXT_MENU_GROUP_CLEAR_POSITION: {
				if ((audioService != null) && (playlist != null)) {
					boolean changed = false;
					// For the current track, the service rewinds and the stored progress is reset
					// to 0. For any other track, only the stored progress is reset, and only when
					// the cache service is bound.
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.processRewindRequest();
						if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getUri(position), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(
								playlist.getUri(position), 0);
						changed = true;
					}
					// The list is redrawn only when something was reset.
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			case CONTEXT_MENU_GROUP_DELETE_CACHED_FILE:
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							// A bound cache service deletes directly; otherwise a DELETE intent
							// starts it.
							audioCacheService.deleteAudio(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev315366.app303239.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev315366.app303239.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Unknown groups and invalid positions are passed to the superclass.
				result = super.onContextItemSelected(item);
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * @see SherlockListActivity#onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Instantiate the correct view stub
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// setInflatedId(-1) passes View.NO_ID, so the inflated controls keep their own root
			// id.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated != null) {
				TextView trackTitle = (TextView) inflated
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// parseColor throws IllegalArgumentException on a malformed string, and
						// that is caught below, leaving the default color.
						int color = android.graphics.Color.parseColor("#bebebe");
						trackTitle.setTextColor(color);
					} catch (IllegalArgumentException e) {
						// ignore exception
					}
				}
			} else {
				// If inflation returns null, the stub is hidden so it takes no space.
				stub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// Initialize Analytics
		Analytics.init(this);

		// Apply the theme
		if (themeId == -1) {
			// The theme id is resolved only once, while it is still -1.
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false,
					themeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		// Register for context menu
		ListView listView = getListView();
		// Registering the list makes a long press call onCreateContextMenu.
		registerForContextMenu(listView);

		// Set the background image
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadScaledBitmap(backgroundImage, getResources(),
					R.drawable.radio43811_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		// Restore saved state
		boolean trackInfoActive = false;
		// trackInfoActive becomes true when track info was being loaded or shown before the
		// activity was recreated.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			trackInfoActive = (trackInfoItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// The spinner request and refresh-action flags are restored so that
			// onCreateOptionsMenu rebuilds the same menu.
			progressVisible = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		// Starting false means refreshListAdapter does not auto-play unless something sets the
		// flag later.
		needsListRefresh = false;
		// If the manager is already loading or expanding, no new request is sent; its result
		// arrives through the playlist receiver.
		if (!Radio43811_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio43811_track_types,
					R.array.Radio43811_track_files);
			if (playlistExpandable) {
				needRefreshAction = playlistExpandable;
				// A normal start loads with a maximum age of one day (DateUtils.DAY_IN_MILLIS);
				// when track info was active the age is 0.
				loadPlaylist(!showingTrackInfo && !trackInfoActive ? DateUtils.DAY_IN_MILLIS : 0L);
			} else {
				// A playlist that cannot expand is built in full at once and shown immediately.
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder
						.setName("Radio43811/radio_playlist_303239_315366_43811")
						.addTracks(this, R.array.Radio43811_track_files,
								R.array.Radio43811_track_titles,
								R.array.Radio43811_track_descriptions,
								R.array.Radio43811_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				refreshListAdapter(listView);
			}
		} else {
			// On a fresh create the expandable flags are computed here; after recreation they come
			// from the saved bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio43811_track_types,
						R.array.Radio43811_track_files);
				needRefreshAction = playlistExpandable;
			}
			// The spinner is shown only for expansion, not for a plain load.
			if (Radio43811_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Allow the volume to be controlled using hardware buttons
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Register activity with the ActivityTracker
		ActivityTracker.onCreate(this);

		ReceiverHelper.register(this);

		// Remember the current screen rotation
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// getDefaultDisplay can return null, so the rotation is kept only when a display is
		// present.
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * @see SherlockListActivity#onCreateContextMenu
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast assumes the menu comes from the registered list view.
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = adapterInfo.position + playlistOffset;
		if ((playlist != null) && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// The item id is the adapter position, not the playlist index;
				// onContextItemSelected adds playlistOffset back.
				menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, adapterInfo.position,
						0, R.string.audio_context_menu_track_info);
			} else {
				// A null item gets a generic title and no track-info entry.
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also requires telephony, unlike the notification and alarm
			// entries.
			if (ringtoneAllowed && isTelephonyAvailable()) {
				menu.add(CONTEXT_MENU_GROUP_RINGTONE, adapterInfo.position,
						0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(CONTEXT_MENU_GROUP_NOTIFICATION_SOUND,
						adapterInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(CONTEXT_MENU_GROUP_ALARM_SOUND,
						adapterInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(CONTEXT_MENU_GROUP_SHARE, adapterInfo.position,
						0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * @see SherlockListActivity#onCreateDialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_PRE_HONEYCOMB_OPTIONS_MENU:
			dialog = DialogHelper.createDialog(this);
			break;
		case DIALOG_TRACK_INFO_ID:
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			// trackInfoView is kept so that onPrepareDialog can fill it each time the dialog is
			// shown.
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new TrackInfoOkListener(this))
					.setOnCancelListener(new RadioCancelListener43811(this))
					.create();
			break;
		case DIALOG_TRACK_INFO_WAIT_ID:
			// The wait dialog is indeterminate; cancelling it goes to
			// TrackInfoCancelListener43811.
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new TrackInfoCancelListener43811(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * @see SherlockListActivity#onCreateOptionsMenu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share provider's intent is built here, so it reflects playback at the time the menu
		// is created.
		if (shareEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem
						.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Do theme-dependent inflation
		ActionBarHelper.addMenuItems(inflater, menu);

		// The refresh item is kept only for expandable playlists, and a spinner request made
		// before the menu existed is replayed now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressVisible) {
				showRefreshProgress();
			}
		} else {
			// Nulling the field stops show/hideRefreshProgress from touching a removed item.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * @see SherlockListActivity#onDestroy
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService playerKeepAlive = audioService;

		if (trackInfoTask != null) {
			// The pending track info task is cancelled so it cannot report back to a destroyed
			// activity.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		audioService = null;

		if (backgroundImage != null) {
			// The background drawables are released so the bitmap is not held after destroy.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * @see SherlockListActivity#onListItemClick
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		int offsetPosition = position + playlistOffset;

		// Negative positions, such as header rows with a zero offset, are ignored.
		if (offsetPosition >= 0) {
			playTrack(offsetPosition);
			Analytics.trackEvent("Radio", "Play", "Radio43811");
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * @see SherlockListActivity#onOptionsItemSelected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			result = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before re-expanding, so refreshListAdapter can restore
			// it when EXPANDED arrives.
			savePlaybackState();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio43811");
			Analytics.trackEvent("Radio", "Refresh", null);
			result = true;
			break;
		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			result = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService currentService = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			result = true;
			break;
		}
		// Anything not marked handled, including the shuffle items, is also offered to
		// ActionBarHelper and then to super.
		if (!result) {
			// ActionBarHelper gets the first chance at unhandled items; the superclass is asked
			// only if it declines.
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				if (!super.onOptionsItemSelected(item)) {
					result = false;
				} else {
					result = true;
				}
			} else {
				result = true;
			}
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * @see SherlockListActivity#onPause
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		// The list position and playback state are saved on every pause, so they survive a later
		// kill.
		savePlaybackState();
		// retainingConfiguration is set true only by onRetainNonConfigurationInstance and is reset
		// here.
		retainingConfiguration = false;
	}

	/**
	 * @see SherlockListActivity#onPrepareDialog
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case DIALOG_TRACK_INFO_ID:
			// The fields are filled only once a callback has set showingTrackInfo; otherwise the
			// dialog keeps its previous content.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView titleTextView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if ((trackInfoTitle != null)
							&& (trackInfoTitle.length() > 0)) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView
								.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeadingView = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView
						.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				// An empty artist hides the heading, the divider line and the text together, and
				// the album, year, shoutcast and description sections below follow the same rule.
				if ((trackInfoArtist == null) || (trackInfoArtist.length() <= 0)) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}

				View albumHeadingView = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView
						.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if ((trackInfoAlbum == null) || (trackInfoAlbum.length() <= 0)) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}

				View yearHeadingView = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if ((trackInfoYear == null) || (trackInfoYear.length() <= 0)) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}

				View shoutcastHeadingView = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast == null)
						|| (trackInfoShoutcast.length() <= 0)) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}

				View descriptionHeadingView = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if ((trackInfoDescription == null)
						|| (trackInfoDescription.length() <= 0)) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);

						// Restore the scroll position of the track info
						ScrollView view = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (view != null) {
							// The runnable is posted so that it runs after the scroll view has
							// been laid out.
							view.post(new ScrollToBottomRunnable(this, view));
						}
					}
				}
			}
			break;
		case DIALOG_TRACK_INFO_WAIT_ID:
			AudioItem item = trackInfoItem;
			if (item != null) {
				// Live streams are queried remotely by URI with an error callback; other tracks
				// use a metadata callback.
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					TrackInfoErrorCallback liveCallback = new TrackInfoErrorCallback(
							this, item);
					RemoteInfoTask task = new RemoteInfoTask(liveCallback);
					trackInfoTask = task;
					task.execute(new String[] { item.getUri() });
				} else {
					trackInfoItem = item;
					TrackInfoMetadataCallback43811 callback = new TrackInfoMetadataCallback43811(this,
							item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try {
							String filename = item.getUri();
							// A non-empty playlist folder is prefixed to the asset name; for
							// example, folder "radio" with URI "a.mp3" opens "radio/a.mp3".
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							AssetFileDescriptor fd = getAssets()
									.openFd(filename);
							task.execute(fd);
						} catch (IOException e) {
							e.printStackTrace();
							// On failure the task and item are cleared, and the error is posted on
							// the handler so that it runs after onPrepareDialog returns.
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorPoster(this,
										item));
							}
						}
					} else {
						TrackInfoLoader task = new TrackInfoLoader(callback);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// A null item posts an error on the handler and records an analytics event instead
				// of starting a task.
				if (handler != null) {
					handler.post(new NullTrackInfoPoster(this));
				}
				Analytics
						.trackEvent(
								"Radio", //$NON-NLS-1$
								"Show Track Info", "Error (AudioItem null)");
			}
			break;
		case DIALOG_PRE_HONEYCOMB_OPTIONS_MENU:
			DialogHelper.prepareDialog(dialog);
			break;
		}
	}

	/**
	 * @see SherlockListActivity#onPrepareOptionsMenu
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * @see SherlockListActivity#onRestart
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists reload: an EXPANDED status re-expands, SAVED loads with a
		// one-day maximum age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio43811_PlaylistManager
					.getStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	/**
	 * @see SherlockListActivity#onRestoreInstanceState
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is kept in a field and applied in onResume, once the adapter may be set.
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * @see SherlockListActivity#onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			// The state is applied once and then cleared, so later resumes keep the current
			// scroll.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	/**
	 * @see SherlockListActivity#onRetainNonConfigurationInstance
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// This marks that a configuration change is in progress.
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * @see SherlockListActivity#onSaveInstanceState
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The keys written here must match those read back in onCreate and onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The scroll offset is captured only while the track info dialog is showing.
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
		outState.putBoolean("StartProgressWhenActionReady", progressVisible);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * @see SherlockListActivity#onStart
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		// The player type is re-read on every start.
		playerType = PodcastPreferences.getPlayerType(this);

		// Monitor the audio service
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent(
					"com.mivorio.dev315366.app303239.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE",
					3);
			bindService(intent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when null, and onStop nulls it after
		// unregistering, so each start registers it once.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio43811$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio43811$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(ACTION_PLAYLIST_LOADED);
			filter.addAction(ACTION_PLAYLIST_NOT_LOADED);
			filter.addAction(ACTION_PLAYLIST_SAVED);
			filter.addAction(ACTION_PLAYLIST_EXPANDED);
			filter.addAction(ACTION_PLAYLIST_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio43811$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// The controls are refreshed now in case the service is already bound and playing this
		// playlist.
		updatePlaybackUi();

		Analytics.startSession(this, "Radio");
	}

	/**
	 * @see SherlockListActivity#onStop
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable && !Radio43811_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (listTask != null) {
			listTask.cancel(true);
			listTask = null;
		}

		// Only a completed binding is undone; the binding flag is reset with it.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// The cached views are dropped so they are looked up again later; the Stopped case in the
		// receiver finds the seek bar again.
		trackTitleView = null;
		seekBar = null;

		// The spinner is hidden and any pending spinner request is cleared while the activity is
		// stopped.
		hideRefreshProgress();

		ActivityTracker.onStop(this);
		Analytics.endSession(this);
	}

	/**
	 * @see SherlockListActivity#onUserLeaveHint
	 */
	@Override
	protected void onUserLeaveHint() {
		AudioService playerKeepAlive = audioService;
	}

	/**
	 * The connection to the service
	 */
	private ServiceConnection audioServiceConnection = new PlayerServiceConnection(
			this);

	/**
	 * The cache service connection
	 */
	private ServiceConnection cacheServiceConnection = new CacheConnection43811(this);

	/**
	 * The service timer
	 */
	ProgressTimer serviceTimer = new ProgressTimer(new ServiceTimerListener(
			this));

	/**
	 * The time update Runnable
	 */
	Runnable timeUpdater = new TimeUpdateRunnable(this);
}
