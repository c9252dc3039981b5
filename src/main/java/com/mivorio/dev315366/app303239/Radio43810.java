/*
 * Shows a fixed radio playlist in a list and drives playback through a bound audio service, with
 * an optional audio cache service for downloads. On create, the playlist is either built straight
 * from resource arrays or, when it is expandable, loaded or expanded by a playlist manager service
 * whose broadcasts the playlist receiver handles. onStart binds the audio service and registers
 * three receivers that feed state back into the views, and onStop saves the playlist, unbinds and
 * unregisters them. The receivers and helper tasks use package-visible fields such as playlist,
 * audioService, seekBar and statusText, so these are shared state that may be null. Menus and
 * control buttons become service intents, stored shuffle and repeat modes, ringtone requests and a
 * track info dialog.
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
import android.widget.ListAdapter;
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

public class Radio43810 extends SherlockListActivity implements View.OnClickListener {
    private static  ThemeHelper themeHelper = new ThemeHelper();

	private static boolean sFirstLaunch = true;

	private boolean retainingInstance = false;

	/**
	 * When true, the options menu keeps the refresh item. It is set for expandable playlists and
	 * kept across recreation through the saved state.
	 */
	private boolean needRefreshAction = false;

	/**
	 * Whether the context menu offers setting a track as the ringtone.
	 */
	private boolean ringtoneEnabled = false;

	/**
	 * Whether the context menu offers setting a track as the notification sound.
	 */
	private boolean notificationSoundEnabled = false;

	/**
	 * Whether the context menu offers setting a track as the alarm sound.
	 */
	private boolean alarmSoundEnabled = false;

	/**
	 * Whether the context menu offers sharing a track.
	 */
	private boolean shareEnabled = true;

	/**
	 * Whether the options menu shows the share action.
	 */
	private boolean shareMenuShown = false;

	/**
	 * The playlist shown by this activity.
	 */
	Playlist playlist;

	/**
	 * The bound audio service, if any.
	 */
	AudioService audioService;

	/**
	 * Indicates whether the audio service is bound to this activity.
	 */
	boolean serviceBound = false;

	/**
	 * True while a bind request is outstanding, so that onStart does not bind a second time. It is
	 * cleared in onStop after unbinding.
	 */
	private boolean serviceStarting = false;

	boolean cacheServiceBound = false;

	/**
	 * The audio cache service, if bound.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Posts the track info error and toast callbacks from onPrepareDialog back onto the main
	 * thread.
	 */
	private final Handler uiHandler = new Handler();

	private int displayRotation = -1;

	/**
	 * Added to list row positions to get playlist indices, in the click handler and in both
	 * context menu handlers.
	 */
	private int listOffset;

	private PlayerType playerType = PlayerType.STREAM;

	PendingAction pendingTask;

	SeekBar seekBar;

	private TextView trackTitleView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	/**
	 * The same connection object is used by every bind call and by the unbind in onStop, which
	 * must pass the instance that was bound.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection2(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection3(this);

	/**
	 * Builds share text for an item from its title plus whichever of album, year and artist are
	 * non-empty, then appends the URI when it is shareable. An untitled item uses just its URI.
	 * The result always goes through the listening_to format, including for a null item, whose
	 * argument is then empty.
	 */
	private String buildNowPlayingText(final AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String year = item.getYear();
				String artist = item.getArtist();
				
				boolean haveAlbum = false;
				if (album != null && album.length() > 0)
					haveAlbum = true;
				
				boolean haveYear = false;
				if (year != null && year.length() > 0)
					haveYear = true;
				
				boolean haveArtist = false;
				if (artist != null && artist.length() > 0)
					haveArtist = true;
				
				// The parts go in album, year, artist order, joined with a comma and a space.
				// Example: title Song, no album, year 1999 and artist Band gives Song (1999,
				// Band).
				if (haveAlbum || haveYear || haveArtist) {
					nowPlaying = title + " (";
					
					if (haveAlbum) {
						nowPlaying += album;
						if (haveYear) {
							nowPlaying += ", " + year;
						}
						if (haveArtist) {
							nowPlaying += ", " + artist;
						}
					} else if (haveYear) {
						nowPlaying += year;
						if (haveArtist) {
							nowPlaying += ", " + artist;
						}
					} else if (haveArtist) {
						nowPlaying += artist;
					}
					
					nowPlaying += ")"; 
				} else {
					nowPlaying += title;
				}
				
				// A shareable URI is appended after a space.
				if (item.hasShareableUri()) {
					if (nowPlaying.length() > 0)
						nowPlaying += " ";
					nowPlaying += item.getUri();
				}
			} else {
				// Without a title the URI stands in, and the argument stays empty when the URI is
				// null or empty too.
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					nowPlaying = item.getUri();
				}
			}
		}
		
		String result = getString(R.string.listening_to, nowPlaying);
		return result;
	}
	
	/**
	 * Stays -1 until onCreate fetches the theme id; it is also used to get the title for the
	 * default share text.
	 */
	int themeId = -1;

	/**
	 * Creates the list adapter on first use, or points the existing one at the current playlist,
	 * and then restores the scroll position saved by saveListPosition. A null list view makes it
	 * do nothing.
	 */
	void refreshList(final ListView list) {
		if (list != null) {
			final ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				PlaylistAdapter newAdapter = new PlaylistAdapter(this,
						playlist,
						R.layout.audio_list_row_radio43810);
				setListAdapter(newAdapter);
			} else {
				PlaylistAdapter newAdapter = (PlaylistAdapter) adapter;
				if (newAdapter != null) {
					newAdapter.setPlaylist(playlist);
				}
			}
			
			// listIndex and listTop come from the activity's private preferences and default to
			// the top of the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int oldIndex = prefs.getInt("listIndex", 0);
				final int oldTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(oldIndex, oldTop);
			}
			
			// This runs at most once per request because the flag is cleared afterwards. Track 0
			// starts only when the service is idle, or when it is stopped on another playlist.
			if (pendingSelectionRestore && playlist != null && audioService != null) {
				final boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
				boolean playTrack = false;
				if (audioService.isIdle()) {
					playTrack = true;
				} else if (audioService.isStopped() && !playingThisPlaylist) {
					playTrack = true;
				}
				if (playTrack) {
					playTrack(0);
				}
				// The flag is cleared even when nothing was played, so a later refresh cannot
				// start playback.
				pendingSelectionRestore = false;
			}
		}
	}

	/**
	 * Applies the mode to both the activity's and the service's playlists, which can be different
	 * objects. It then stores the mode's name under PLAYLIST_MODE in the shared AudioActivity
	 * preferences and toasts a non-empty message.
	 */
	private void setPlaylistMode(final PlaylistMode playlistMode, final String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}
		
		final SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity",
				MODE_PRIVATE);
		if (sharedPrefs != null) {
			final SharedPreferences.Editor editPrefs = sharedPrefs.edit();
			if (editPrefs != null) {
				editPrefs.putString("PLAYLIST_MODE", playlistMode.name());
				editPrefs.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sets the repeat mode on the service and on the activity's playlist, and stores its name
	 * under REPEAT_MODE. The repeat indicator click reads that value back to pick the next mode in
	 * its cycle.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		final SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity",
				MODE_PRIVATE);
		if (sharedPrefs != null) {
			final SharedPreferences.Editor editPrefs = sharedPrefs.edit();
			if (editPrefs != null) {
				editPrefs.putString("REPEAT_MODE", repeatMode.name());
				editPrefs.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * One toast is created lazily and reused, so quick mode changes replace its text instead of
	 * queuing several toasts.
	 */
	private Toast toast = null;
	
	private void showToast(final String message) {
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

	/**
	 * The pause button shows only when playing is true and the service is on this playlist;
	 * otherwise the play button shows. Buttons are looked up again if their fields are still null.
	 */
	void updatePlayPauseButtons(boolean playing) {
		final boolean showPause = playing && isPlayingThisPlaylist();
		
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Makes the given index current, hands the playlist to the service with auto-play off, and
	 * starts the service with a play intent carrying TRACK_INDEX. It needs a list adapter, because
	 * getItem is called on it directly. Nothing is sent when the adapter has no item at that
	 * position or the service field is null.
	 */
	void playTrack(final int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		final ListAdapter adapter = getListAdapter();
		final AudioItem item = (AudioItem) adapter.getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			
			final Intent playIntent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", position);
			startService(playIntent);
			// Clearing the cached title view makes updatePlaybackUi set the title again from the
			// service.
			trackTitleView = null;
			
			// When not yet bound, the same play intent is used to bind the service; when already
			// bound, the controls are refreshed at once.
			if (!serviceBound) {
				serviceStarting = true;
				bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Elapsed-time label, looked up lazily. The receivers only start the position timer when this
	 * is non-null.
	 */
	TextView currentTimeView;

	void setCurrentTime(final String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its label. Any other value throws, so callers pass only the
	 * ringtone, notification and alarm types.
	 */
	private String getRingtoneTypeLabel(int ringtoneType) {
		String label = "";
		switch(ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}

	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the index
	 * is valid, that the track is not a live stream and, for ringtones only, that the device has
	 * telephony. The first failed check shows a long toast. If all pass, SetRingtoneService is
	 * started with the item, the playlist folder and the type.
	 */
	private void setAsRingtone(final int position, final int ringtoneType) {
		final String state = Environment.getExternalStorageState();
		boolean haveExternalStorage = Environment.MEDIA_MOUNTED.equals(state);
		if (haveExternalStorage) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						final String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						final String message = getString(R.string.unable_to_set_ringtone_on_wifi);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else {
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			final String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis as the age
	 * limit. The receiver registered in onStart handles the manager's loaded and not-loaded
	 * broadcasts.
	 */
	private void loadPlaylist(final long maxAgeMillis) {
		final String playlistFilename = "Radio43810_playlist.json";
		Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43810.PlaylistManager.action.LOAD",
				null, this, Radio43810_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", playlistFilename);
		intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/**
	 * Builds a playlist named after the resource path, without adding any tracks, and publishes it
	 * as the manager's current playlist. It then asks the manager to expand it from the four
	 * resource arrays and save it afterwards, and shows the refresh spinner. If the builder
	 * returns null, a toast is shown and the list is refreshed with the existing playlist.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43810.PlaylistManager.action.EXPAND",
				null, this.getApplicationContext(), Radio43810_PlaylistManager.class);
		
		final String playlistFilename = "Radio43810_playlist.json";

		final String url = "Radio43810/radio_playlist_303239_315366_43810";

		final Playlist playlist = new PlaylistBuilder(this).setName(url)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass()
						.getName()).build();
		if (playlist != null) {
			Radio43810_PlaylistManager.setCurrentPlaylist(playlist);
			final int fileNamesResId = R.array.Radio43810_track_files;
			final int songNamesResId = R.array.Radio43810_track_titles;
			final int songDescResId = R.array.Radio43810_track_descriptions;
			final int trackTypesResId = R.array.Radio43810_track_types;
			
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID",
					fileNamesResId);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID",
					songNamesResId);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					songDescResId);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					trackTypesResId);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME",
					playlistFilename);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			final String message = getString(R.string.unable_to_expand_playlist);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			refreshList(this.getListView());
		}
	}

	/**
	 * Prefers the activity playlist's mode, then the service's mode, and falls back to SEQUENTIAL
	 * when neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Saves the list scroll position and the playlist's playback state.
	 */
	private void saveListPosition() {
		final int index = getListView().getFirstVisiblePosition();
		final View topItem = getListView().getChildAt(0);
		int top = 0;
		// Storing the pixel top of the first visible row lets refreshList restore a partly
		// scrolled row at the same offset.
		if (topItem != null)
			top = topItem.getTop();
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// The state is written by name, so getPlayerState must not return null here.
					PlaybackState state = playlist.getPlayerState();
					editor.putString("playerState", state.name());
					int currentTrack = playlist.getCurrentIndex();
					editor.putInt("currentTrack", currentTrack);
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service and the playlist both exist and the playlist matches the
	 * service's. Most receiver work and the prev and next buttons are gated on it.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean result = false;
		if (audioService != null && playlist != null) {
			Playlist serviceTracks = audioService.getPlaylist();
			result = playlist.matches(serviceTracks);
		}
		return result;
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only a reported phone type of none
	 * rules it out.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Prefers the service's now-playing text, skipping the no-track placeholder, plus the current
	 * item's shareable URI. Otherwise it builds the text from the playlist's current item. If both
	 * give an empty message, the listening_to text with the action bar title is used.
	 */
	private Intent createShareIntent() {
		String message = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			final String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0) {
				if (!title.equals(getString(R.string.no_track)))
					message = getString(R.string.listening_to, title);
			}
			final AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.hasShareableUri()) {
				if (message.length() > 0)
					message += " ";
				message += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			message = buildNowPlayingText(playlist.getCurrentItem());
		}
		
		boolean useDefault = message.length() == 0;
		if (useDefault) {
			message = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		return sendIntent;
	}
	
	/**
	 * The refresh menu item, set only while the menu keeps it; it is null before the menu exists
	 * and when the menu drops it.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * Set when progress is requested before the menu item exists. onCreateOptionsMenu replays it,
	 * and it is saved across recreation.
	 */
	private boolean refreshPending;
	
	/**
	 * Replaces the refresh item with an indeterminate progress view, or defers that until the menu
	 * is created.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}
	
	/**
	 * Restores the plain refresh item and drops any deferred progress request.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}

	/**
	 * Timer that the audio receiver starts and stops on state changes, and that the playlist
	 * receiver stops when the service is paused.
	 */
	ProgressTimer positionUpdater = new ProgressTimer(new BlinkIndicatorTask(this));

	/**
	 * Brings the title, elapsed time and buttons in line with the service, but only while it is
	 * playing this playlist. The title is set only when the cached view was cleared.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				final int currentTime = audioService.getPosition();
				// A position of -1 shows 0:00.
				if (currentTime != -1) {
					final String currentTimeText = TimeFormatter.format(currentTime);
					setCurrentTime(currentTimeText);
				} else {
					setCurrentTime("0:00");
				}
				// While playing, positionRunnable is posted once, 1000 ms later, on the time view.
				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						currentTimeView.postDelayed(positionRunnable, 1000);
					}
				}
			} else {
				setCurrentTime("0:00");
			}
			
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	Runnable positionRunnable = new ProgressUpdateTask(Radio43810.this);

	/**
	 * The save intent carries only the file name, so the playlist is published to the manager as
	 * its current playlist before the service starts.
	 */
	final void savePlaylist() {
		final String playlistFilename = "Radio43810_playlist.json";
		final Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43810.PlaylistManager.action.SAVE",
				null, this, Radio43810_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", playlistFilename);
		Radio43810_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * When true, the next refreshList may start track 0. onCreate sets it to false.
	 */
	boolean pendingSelectionRestore; 
	
	/**
	 * True when the resource tracks have to be expanded by the manager; it decides whether
	 * onRestart reloads and onStop saves.
	 */
	private boolean playlistExpandable;
	
	private Radio43810$PlaylistManagerReceiver playlistReceiver;
	
	private Radio43810$SetRingtoneReceiver ringtoneReceiver;

	private Radio43810$AudioServiceReceiver audioServiceReceiver;

	private View trackInfoView;

	/**
	 * Contents of the track info dialog, kept across recreation through the saved instance state.
	 */
	int trackInfoScrollY;

	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * onPrepareDialog fills the info dialog (id 2) only when this is true, and onSaveInstanceState
	 * stores its scroll offset only then.
	 */
	boolean showingTrackInfo;

	/**
	 * The item whose info the progress dialog (id 3) is fetching. It is saved as a parcelable, so
	 * a fetch in progress is known again after recreation.
	 */
	AudioItem gettingTrackInfo;

	private CacheStateUpdateTaskAlt loadTask;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * The item id is the raw row position and the group id selects the action. Groups 1 to 4 and 6
	 * are the ones onCreateContextMenu adds; the rest cover downloads, cache and playback for the
	 * same row. Any recognised group returns true, even when its guard skips the action, and
	 * unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		final int itemId = item.getItemId();
		boolean handled;
		if (itemId != -1) {
			final int position = listOffset + itemId;
			switch (item.getGroupId()) {
			case 1:
				// The enabling flag is checked again here as well as when the menu is built.
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationSoundEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmSoundEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent sendIntent;
					if (playlist != null) {
						final AudioItem selected = playlist.getItem(position);
						if (selected != null) {
							String message = buildNowPlayingText(selected);
							// Falls back to the app title text if the built text is empty.
							if (message.length() == 0) {
								message = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, message);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							sendIntent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						sendIntent = null;
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					final AudioItem selected = playlist.getItem(position);
					if (selected != null) {
						selected.getTrackType().isLiveStream();
						// Storing the item before showDialog(3) lets onPrepareDialog start the
						// info fetch for it.
						gettingTrackInfo = selected;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					final AudioItem selected = playlist.getItem(position);
					// Only downloadable items that are not live streams are cached. A bound cache
					// service is called directly; otherwise a DOWNLOAD intent with AUTOPLAY true
					// starts the service.
					if (selected != null && selected.isDownloadable() && !selected.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadAudio(selected.getUri(), false, true);
						} else {
							final Intent downloadIntent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", selected.getUri());
							downloadIntent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
						Analytics.trackEvent("Radio", "Play", "Radio43810");
					}
				}
				break;
			case 12:
				if (playlist != null) {
					final AudioItem selected = playlist.getItem(position);
					if (selected != null && selected.isDownloadable() && !selected.getTrackType().isLiveStream()) {
						// Same as the group above but with autoplay off; the break skips the
						// intent when the cache service is bound.
						if (audioCacheService != null) {
							audioCacheService.downloadAudio(selected.getUri(), false, false);
							break;
						}
						final Intent downloadIntent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", selected.getUri());
						downloadIntent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", false);
						startService(downloadIntent);
					}
				}
				break;
			case 13:
				// Cancelling needs a bound cache service; without one nothing happens.
				if (playlist != null && audioCacheService != null) {
					final AudioItem selected = playlist.getItem(position);
					if (selected != null) {
						audioCacheService.cancelDownload(selected.getUri());
					}
				}
				break;
			case 14:
				// Groups 14 and 15 both play the row and record the same event.
				playTrack(position);
				Analytics.trackEvent("Radio", "Play", "Radio43810");
				break;
			case 15:
				playTrack(position);
				Analytics.trackEvent("Radio", "Play", "Radio43810");
				break;
			case 16:
				// Pause and stop act only on the row that is current in the playlist the service
				// is playing, so another row's menu cannot pause this track.
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18:
				// Resets the row's cached progress to 0. When the row is the one playing, the
				// service rewinds it first. The rows are redrawn only when one of these happened.
				if (audioService != null && playlist != null) {
					boolean listChanged;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						// Release the player before evicting the track it is using.
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.processRewindRequest();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
						}
						listChanged = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(position), 0);
						listChanged = true;
					} else {
						listChanged = false;
					}
					if (listChanged) {
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					final AudioItem selected = playlist.getItem(position);
					if (selected != null) {
						// Deletes the cached file directly, or through a DELETE intent when the
						// cache service is not bound.
						if (audioCacheService != null) {
							audioCacheService.deleteAudio(selected.getUri());
							break;
						}
						final Intent deleteIntent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DELETE",
								null, getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", selected.getUri());
						startService(deleteIntent);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the views and the action bar, restores the track info and menu state from the saved
	 * bundle, and then gets the playlist. An expandable playlist is loaded through the manager
	 * unless a load or expansion is already running; otherwise the playlist is built at once from
	 * resource arrays.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
	
		// The controls layout is inflated into the stub before the buttons are looked up below; if
		// the stub gives no view, it is hidden.
		final ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.radio_controls);
			musicControls.setInflatedId(-1);
			final View inflated = musicControls.inflate();
			if (inflated == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				final TextView trackTitle = (TextView) inflated
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// parseColor throws IllegalArgumentException only for a malformed color
						// string, and the catch keeps the default color then.
						int textColor = android.graphics.Color.parseColor("#bebebe");
						trackTitle.setTextColor(textColor);
					} catch (IllegalArgumentException e) {}
				}
			}
		}
	
		// The button fields may already be set, so they are looked up only when null.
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
	
		// The theme id is fetched once; -1 means it is not known yet.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
	
		final ListView list = getListView();
		registerForContextMenu(list);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadScaledBitmap(backgroundImage,
					getResources(), R.drawable.radio43810_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
	
		boolean restoringTrackInfo = false;
		// Check if the activity is being re-created with saved state.
		if (savedInstanceState != null) {
			// Restore the track info dialog state and the status text.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a fetch was in progress or the info dialog was open; it makes the playlist
			// load below use a maximum age of 0.
			restoringTrackInfo = gettingTrackInfo != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			// The saved status text goes back into the title view at once.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
	
		pendingSelectionRestore = false;
	
		// If the manager is already loading or expanding, no new request is made; only the
		// expandable flag and the spinner are restored.
		if (!Radio43810_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio43810_track_types, R.array.Radio43810_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				final boolean playlistRecent = showingTrackInfo
						|| restoringTrackInfo;
				// The default limit is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which becomes
				// 0 while track info is being restored.
				long maxAge = 24 * 60 * 60 * 1000;
				if (playlistRecent) {
					maxAge = 0L;
				}
				loadPlaylist(maxAge);
			} else {
				// A playlist that is not expandable is built directly from the four resource
				// arrays and shown at once, without the manager.
				final String nameForUrl = "Radio43810/radio_playlist_303239_315366_43810";
				playlist = new PlaylistBuilder(this).setName(nameForUrl)
						.addTracks(this, R.array.Radio43810_track_files,
								R.array.Radio43810_track_titles,
								R.array.Radio43810_track_descriptions,
								R.array.Radio43810_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				refreshList(list);
			}
		} else {
			// After recreation the saved flags are kept; only a fresh start recomputes them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio43810_track_types,
						R.array.Radio43810_track_files);
				needRefreshAction = playlistExpandable;
			}
	
			if (Radio43810_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
	
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		
		AppInitializer.init(this);
		
		final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}
	
	/**
	 * Adds items whose group id names the action and whose item id is the raw row position;
	 * onContextItemSelected adds listOffset to that again. The ringtone item also needs telephony,
	 * and nothing is added for an invalid index.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 comes from DialogHelper. Dialog 2 is the track info dialog, whose view is kept in
	 * trackInfoView for onPrepareDialog and onSaveInstanceState. Dialog 3 is an indeterminate
	 * progress dialog shown while the info is fetched.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		final Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogHelper.createDialog(this);
			break;
		case 2:
			final LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new RadioOkClickListenerAlt(this))
					.setOnCancelListener(
							new RadioCancelListenerAlt(this)).create();
			break;
		case 3:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog)
					.setMessage(getString(R.string.getting_track_info));
			((ProgressDialog) dialog).setIndeterminate(true);
			dialog.setOnCancelListener(new TrackInfoCancelListenerAlt(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share item gets a ShareActionProvider with the current share intent only when
	 * shareMenuShown is true. The refresh item is kept only when needRefreshAction is true, and a
	 * deferred spinner request is replayed once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareMenuShown) {
			final MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.addMenuItems(inflater, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info fetch and drops the references to the service and to the background
	 * image's drawables. Unbinding and unregistering happen in onStop.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		final AudioService oldService = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfo = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative targets are ignored; once listOffset is added, the row position is used as the
	 * playlist index.
	 */
	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		final int targetPosition = listOffset + position;
		if (targetPosition >= 0) {
			playTrack(targetPosition);
			Analytics.trackEvent("Radio", "Play", "Radio43810");
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The shuffle items leave handled false, so they also go on to ActionBarHelper and the
	 * superclass. The repeat items count as handled only when a playlist exists. Going to the
	 * current track always shows the no-current-track toast.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before expanding, so refreshList can restore it when
			// the new playlist arrives.
			saveListPosition();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio43810");
			Analytics.trackEvent("Radio", "Refresh", null);
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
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
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		return handled || ActionBarHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the scroll position and playback state each time the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		saveListPosition();
		
		retainingInstance = false;
	}

	/**
	 * For dialog 2, each field's heading, divider and text are shown with the stored value, or
	 * hidden together when it is empty; a missing title shows the no-title string. For dialog 3, a
	 * background task fetches info for gettingTrackInfo: remote info for live streams, metadata
	 * for bundled assets and a loader for other URIs, each reporting to a callback.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						textView.setText(trackInfoTitle);
					else
						textView.setText(getString(R.string.track_has_no_title));
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
					
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posting the scroll makes it run after the description has been laid
							// out.
							scrollView.post(new ScrollToLastPositionAlt(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			AudioItem audioItem = gettingTrackInfo;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					gettingTrackInfo = audioItem;
					TrackInfoShowCallback callback = new TrackInfoShowCallback(this, audioItem);
					RemoteInfoTask task = new RemoteInfoTask(callback);
					trackInfoTask = task;
					task.execute(new String[] { audioItem.getUri() });
				} else {
					gettingTrackInfo = audioItem;
					TrackInfoMetadataCallbackAlt callback = new TrackInfoMetadataCallbackAlt(this, audioItem);
					if (audioItem.isAsset()) {
						AssetInfoTask taskA = new AssetInfoTask(callback);
						trackInfoTask = taskA;
						try {
							String assetName = audioItem.getUri();
							String assetFolder = playlist != null ? playlist.getFolder() : null;
							String assetDescriptor;
							// Assets in a playlist folder are opened as folder/name, and an empty
							// or missing folder uses the name alone. Example: folder tracks and
							// URI a.mp3 open tracks/a.mp3.
							if (assetFolder != null && !"".equals(assetFolder)) {
								assetDescriptor = assetFolder + '/' + assetName;
							} else {
								assetDescriptor = assetName;
							}
							AssetFileDescriptor fd = getAssets().openFd(assetDescriptor);
							taskA.execute(new AssetFileDescriptor[] { fd });
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch state is cleared and the
							// error callback is posted to the UI handler instead of running the
							// task.
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfo = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoErrorTaskAlt(this, audioItem));
							}
						}
					} else {
						TrackInfoLoader task = new TrackInfoLoader(callback);
						trackInfoTask = task;
						task.execute(new String[] { audioItem.getUri() });
					}
				}
			} else {
				// With no item to fetch, a toast is posted and the failure is recorded.
				if (uiHandler != null) {
					uiHandler.post(new UnableToGetTrackInfoToastAlt(this));
				}
				Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogHelper.prepareDialog(dialog);
		}
	}

	TrackInfoTask trackInfoTask;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, the manager's stored status picks what happens next: EXPANDED runs
	 * the expansion again, SAVED reloads with a one-day limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityTracker.onRestart();
			final PlaylistStatus status = Radio43810_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	private Parcelable listState;
	
	/**
	 * The list state is only stored here and is applied once in onResume.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Cleared after use, so a later resume without a saved state leaves the list where it is.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityTracker.onResume(this);

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	String statusText;

	/**
	 * statusText mirrors the title, so that receivers can compare it with the no-track string and
	 * it can be saved across recreation.
	 */
	void setTrackTitle(final String title) {
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Writes the keys that onCreate and onRestoreInstanceState read back.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (gettingTrackInfo != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The info dialog's scroll offset is stored only while the dialog is shown and its view
		// exists.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	boolean timeHidden = false;

	/**
	 * Binds the audio service unless it is already bound or a bind is pending, and registers the
	 * three receivers only when onStop has cleared them. The controls are synced last.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences
				.getPlayerType(this);

		if (!serviceBound && !serviceStarting) {
			serviceStarting = true;
			Intent startIntent = new Intent("com.mivorio.dev315366.app303239.audio.action.START", null, this,
					AudioService.class);
			startIntent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
		}
	
		// Filter for the five audio broadcast actions that the audio receiver handles.
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Radio43810$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio43810$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		
		if (playlistReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app303239.Radio43810.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43810.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43810.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43810.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43810.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistReceiver = new Radio43810$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}
		
		// Runs after the receivers are registered, so no state change is lost between the sync and
		// the first broadcast.
		updatePlaybackUi();
	
		Analytics.startSession(this, "Radio");
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * load task, and undoes the bind and receiver registrations made in onStart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	
		if (playlistExpandable) {
			if (!Radio43810_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
	
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceStarting = false;
		}
	
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
	
		// Clearing the cached views makes setTrackTitle and the Stopped handler look them up
		// again.
		trackTitleView = null;
	
		seekBar = null;
	
		hideRefreshProgress();
	
		ActivityTracker.onStop(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	private ImageView backgroundImage;

	/**
	 * Returns whether the audio cache holds a file for the given URI.
	 */
	final boolean isCached(final String uri) {
		// False when the cache service is unbound or the URI is null or empty; otherwise it checks
		// whether the file the service maps the URI to exists.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Play hands the playlist to the service and starts its current index, or 0 without a
	 * playlist. Pause and stop send the service's actions. Prev and next go to the service only
	 * while it plays this playlist; otherwise they move the playlist's index locally and redraw
	 * the rows.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					final Intent playIntent = new Intent(audioService.getPlayAction(), null,
							Radio43810.this, audioService.getClass());
					// The current index may be -1 when the playlist has none.
					final int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					playIntent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
					startService(playIntent);
					
					Analytics.trackEvent("Radio", "Play", "Radio43810");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
							Radio43810.this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
							Radio43810.this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null,
							Radio43810.this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						final String message = getString(R.string.error_no_playlist);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null,
							Radio43810.this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceMode.MANUAL);
						
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						final String message = getString(R.string.error_no_playlist);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The shuffle box toggles between SEQUENTIAL and SHUFFLE and toasts the new state.
				final PlaylistMode playlistMode = getPlaylistMode();
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					String message = "Shuffle is on.";
					setPlaylistMode(PlaylistMode.SHUFFLE, message);
				} else {
					String message = "Shuffle is off.";
					setPlaylistMode(PlaylistMode.SEQUENTIAL, message);
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The repeat mode is read from preferences, not from the playlist, and cycles OFF
				// to ONE_TRACK to ALL_TRACKS and back to OFF. valueOf throws if the stored name
				// matches no constant.
				final RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch(repeatMode) {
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

}
