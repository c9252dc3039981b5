/*
 * Activity for one radio playlist: a track list, player buttons and a now-playing title, with
 * playback driven through a bound AudioService by start-service intents. onCreate either builds
 * the playlist from resource arrays or, for an expandable playlist, asks
 * Radio43828_PlaylistManager to load a saved copy that arrives later by broadcast. onStart binds
 * the service and registers three receivers; onStop saves, unbinds and unregisters them. Shuffle
 * and repeat modes live in shared preferences and are copied into both the activity's and the
 * service's playlists. Context-menu items carry the list position as id and an action as group.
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

public class Radio43828 extends SherlockListActivity
		implements
			View.OnClickListener {

	/**
	 * File name for the playlist manager; the same name goes into the LOAD, EXPAND and SAVE
	 * intents so all three act on one file.
	 */
	private static final String PLAYLIST_FILENAME = "Radio43828_playlist.json";

	/**
	 * Dialog ids for showDialog and onCreateDialog; DIALOG_GETTING_TRACK_INFO shows a progress
	 * dialog while onPrepareDialog starts the lookup task.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	protected static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Context-menu group ids; onContextItemSelected switches on the group, while the item id
	 * carries the list position.
	 */
	private static final int GROUP_RINGTONE = 1;
	private static final int GROUP_NOTIFICATION_SOUND = 2;
	private static final int GROUP_ALARM_SOUND = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_TRACK_INFO = 6;

	private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int GROUP_DOWNLOAD = 12;
	private static final int GROUP_CANCEL = 13;
	private static final int GROUP_LOAD = 14;
	private static final int GROUP_PLAY_ON_COMPLETION = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_MARK_AS_NEW = 18;
	private static final int GROUP_REMOVE_FROM_CACHE = 19;

	private static boolean skipFirstLoad = true;
	private static ThemeHelper actionBarHelper = new ThemeHelper();

	private Radio43828$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private RefreshCacheStatusTask2 loadTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info text, saved in onSaveInstanceState and read back in onCreate
	 * so a recreated dialog can return to the same place.
	 */
	int trackInfoScrollY;
	/**
	 * Metadata for the track-info dialog; onPrepareDialog hides the heading, rule and text of any
	 * field that is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is being looked up; saved as a Parcelable so a recreated activity knows a
	 * lookup was under way.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running lookup task; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * True when the resource arrays describe a playlist that goes through the manager; it chooses
	 * between loading and building in onCreate and gates saving in onStop and reloading in
	 * onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, refreshList plays track 0 once, if the service is idle or stopped on another
	 * playlist; onCreate clears it.
	 */
	boolean pendingReload;
	private boolean retainingInstance;
	/**
	 * List scroll state from onSaveInstanceState; onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	/**
	 * Refresh action item, present only while needRefresh is set; while it is null
	 * showRefreshProgress records the request instead of showing the spinner.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Pending spinner request: set when progress is asked for before refreshMenuItem exists, and
	 * replayed by onCreateOptionsMenu.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps the refresh item; set for expandable playlists and saved
	 * across recreation.
	 */
	private boolean needRefresh;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indices; it is not reassigned in this class, so it
	 * stays 0 and positions equal indices.
	 */
	private int playlistOffset;
	/**
	 * Playlist shown in the list; the playlist-manager receiver replaces it when a loaded or
	 * expanded playlist arrives.
	 */
	Playlist playlist;
	RefreshCacheStatusTask2 cacheStatusTask;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text passed to setTrackTitle; the receivers compare it with the no-track string, and it
	 * is saved across recreation.
	 */
	String statusText;
	/**
	 * Bound playback service; commands check it for null before sending intents, and onDestroy
	 * clears it.
	 */
	AudioService audioService;
	private Radio43828$AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private Radio43828$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Theme id from ActionBarHelper, fetched in onCreate while it is still -1.
	 */
	int themeId = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * serviceBound is true while connected; bindingStarted keeps onStart and playTrack from
	 * binding a second time while a bind is pending. onStop resets both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindingStarted = false;
	/**
	 * Flags gating the ringtone, notification-sound and alarm menu items; none is reassigned in
	 * this class, so onCreateContextMenu adds only track info and share.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * Decides whether the action-bar share item stays; while false, onCreateOptionsMenu removes
	 * it.
	 */
	private boolean shareAvailable = false;
	boolean timeHidden = false;
	/**
	 * Handler used to post the track-info error runnables back to the thread that created the
	 * activity.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	/**
	 * Connection objects built with this activity; the audio one is used by every bind and unbind
	 * here.
	 */
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection2(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection11(this);
	/**
	 * Timer started and stopped by the static helpers; it runs BlinkRunnable3 built with this
	 * activity.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable3(this));
	/**
	 * Posted on currentTimeView one second later whenever updateNowPlaying finds the service
	 * playing.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable5(this);

	/**
	 * Passes the position to TimeFormatter unchanged; the audio receiver uses it for
	 * POSITION_CHANGED.
	 */
	static String formatTime(int position) {

		return TimeFormatter.format(position);
	}

	/**
	 * Builds share text for one item: its title, then artist, album and year joined by commas in
	 * parentheses, then its URI if the item reports a shareable URI; an untitled item uses its URI
	 * alone. Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". The
	 * result is wrapped in the listening_to string, including for a null item, whose part is
	 * empty.
	 */
	private String buildNowPlayingText(AudioItem item) {

		String nowPlayingText = "";

		if (item != null) {

			nowPlayingText = item.getTitle();

			if (nowPlayingText == null || nowPlayingText.length() <= 0) {

				nowPlayingText = item.getUri();

				if (nowPlayingText == null || nowPlayingText.length() <= 0)
					nowPlayingText = "";
				else
					nowPlayingText = item.getUri();
			} else {

				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasArtist || hasAlbum || hasYear) {

					nowPlayingText += " (";

					if (hasArtist) {

						nowPlayingText += artist;

						if (hasAlbum)
							nowPlayingText += ", " + album;

						if (hasYear)
							nowPlayingText += ", " + year;
					} else if (hasAlbum) {

						nowPlayingText += album;

						if (hasYear)
							nowPlayingText += ", " + year;
					} else if (hasYear)
						nowPlayingText += year;

					nowPlayingText += ")";
				}

				// Only titled items get here, since an untitled item already carries its URI as
				// the text.
				if (item.hasShareableUri()) {

					if (nowPlayingText.length() > 0)
						nowPlayingText += " ";

					nowPlayingText += item.getUri();
				}
			}
		}

		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * Checks the conditions, then hands the work to SetRingtoneService: external storage must be
	 * mounted, the playlist and index valid, the track not a live stream, and a ringtone also
	 * needs telephony. Each failed check shows a long toast naming the problem instead.
	 */
	private void setAsRingtone(int index, int type) {

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			if (playlist != null) {

				AudioItem item = null;

				if (playlist.isValidIndex(index))
					item = playlist.getItem(index);

				if (item != null) {

					if (item.getTrackType().isLiveStream()) {

						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony()
							&& type == RingtoneManager.TYPE_RINGTONE) {

						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {

						// The item, the playlist's folder and the ringtone type travel to the
						// service as extras.
						Intent intent = new Intent(this, SetRingtoneService.class);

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

			// getRingtoneTypeName throws IllegalArgumentException for any type other than
			// ringtone, notification or alarm.
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved file; maxAge is sent in milliseconds, and the
	 * callers pass one day, 1000 × 60 × 60 × 24 = 86,400,000, or 0 while track info is open. The
	 * outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAge) {

		Intent intent = new Intent(
				"com.mivorio.dev315366.app303239.Radio43828.PlaylistManager.action.LOAD",
				null, this, Radio43828_PlaylistManager.class);

		intent.putExtra(
				"com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		intent.putExtra(
				"com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/**
	 * Binds the playlist to the list: creates the PlaylistAdapter the first time and otherwise
	 * swaps its playlist, then restores the scroll position saved by savePlaylistState. Does
	 * nothing when listView is null.
	 */
	private void refreshList(ListView listView) {

		if (listView != null) {

			if (getListAdapter() == null) {

				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio43828));
			} else {

				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null)
					adapter.setPlaylist(playlist);
			}

			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

			if (preferences != null) {

				// Defaults of 0 put the list at its top when nothing was saved.
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);

				getListView().setSelectionFromTop(index, top);
			}

			// The pending reload is used once: the flag is cleared even when no track is started.
			if (pendingReload && playlist != null && audioService != null) {

				boolean samePlaylist = playlist.matches(audioService
						.getPlaylist());

				// && binds tighter than ||, so this reads "idle, or stopped on a different
				// playlist".
				if (audioService.isIdle()
						|| audioService.isStopped() && !samePlaylist)
					playTrack(0);

				pendingReload = false;
			}
		}
	}

	/**
	 * Static bridges like this let the receiver classes reach private instance methods.
	 */
	static void updateList(Radio43828 radio, ListView listView) {

		radio.refreshList(listView);
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, stores it under
	 * PLAYLIST_MODE, which getPlaylistMode reads first, and shows the message only when it is
	 * non-empty.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {

		if (playlist != null)
			playlist.setPlaylistMode(playlistMode);

		Playlist servicePlaylist = null;

		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();

		if (servicePlaylist != null)
			servicePlaylist.setPlaylistMode(playlistMode);

		SharedPreferences preferences = getSharedPreferences(
				"com.mivorio.dev315366.app303239.AudioActivity",
				Context.MODE_PRIVATE);

		if (preferences != null) {

			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {

				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * The service gets the mode directly rather than through its playlist; the REPEAT_MODE value
	 * stored here is what the repeat toggle in onClick reads to choose the next mode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {

		if (audioService != null)
			audioService.setRepeatMode(repeatMode);

		if (playlist != null)
			playlist.setRepeatMode(repeatMode);

		SharedPreferences preferences = getSharedPreferences(
				"com.mivorio.dev315366.app303239.AudioActivity",
				Context.MODE_PRIVATE);

		if (preferences != null) {

			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {

				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Reuses one Toast, so quick repeated toggles replace the text instead of queueing several
	 * toasts; null or empty text shows nothing.
	 */
	private void showToast(String text) {

		if (text != null && text.length() > 0) {

			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

			if (toast != null) {

				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * The pause button shows only when playing and the service is on this playlist, the play
	 * button otherwise; both views are looked up on first use and cached.
	 */
	private void updatePlayPauseButtons(boolean playing) {

		boolean showPause = playing && isPlayingThisPlaylist();

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);

		if (playButton != null) {

			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);

		if (pauseButton != null) {

			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	static boolean isNotificationEnabled() {

		return false;
	}

	/**
	 * A URL counts as cached when the cache service is bound, the URL is non-empty and a file
	 * exists at the path the service gives for it.
	 */
	static boolean isCached(Radio43828 radio, String url) {

		return radio.audioCacheService != null && url != null
				&& url.length() > 0
				&& new File(radio.audioCacheService.getFilePath(url)).exists();
	}

	/**
	 * Selects the index, gives the playlist to the service with auto-play off and sends the play
	 * action with TRACK_INDEX. If not yet bound it also binds with the same intent, otherwise it
	 * refreshes the now-playing display. Nothing is sent when the adapter has no item there or no
	 * service is bound.
	 */
	private void playTrack(int index) {

		if (playlist != null)
			playlist.setCurrentIndex(index);

		// Requires the adapter that refreshList installs.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);

		if (item != null && audioService != null) {

			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());

			intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX",
					index);
			startService(intent);

			// Clearing the cached title view makes updateNowPlaying look it up again and set the
			// title from the service.
			trackTitleView = null;

			if (!serviceBound) {

				bindingStarted = true;
				bindService(intent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			} else
				updateNowPlaying();
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the track that
	 * the service is currently on selected when it is in the new playlist.
	 */
	static void syncServicePlaylist(Radio43828 radio, Playlist playlist) {

		if (radio.audioService != null && playlist != null) {

			Playlist servicePlaylist = radio.audioService.getPlaylist();

			if (servicePlaylist != null) {

				Playlist.prepareComparison();

				// Compares against the activity's field, not the parameter: a service playlist
				// equal to it keeps its own index. A service playlist that does not match the new
				// one returns early, so the service keeps its playlist and nothing is refreshed.
				if (!servicePlaylist.isEqualTo(radio.playlist)) {

					if (!servicePlaylist.matches(playlist))
						return;

					int index = servicePlaylist.getCurrentIndex();

					// Recomputes the index when the service's stored index is unset or no longer
					// points at the item it is playing: first with indexOf, then indexOfUri on its
					// URI. Example: a current item not found by indexOf whose URI is at position 3
					// of the new list gives 3.
					if (index == -1
							|| !AudioItem.isSameItem(
									servicePlaylist.getItem(index),
									radio.audioService.getCurrentItem())) {

						AudioItem currentItem = radio.audioService
								.getCurrentItem();

						if (currentItem != null) {

							index = playlist.indexOf(currentItem);

							if (index == -1)
								index = playlist.indexOfUri(currentItem
										.getUri());
						} else
							index = -1;
					}

					// An index of -1 or out of range leaves the new playlist's own current index
					// in place.
					if (playlist.isValidIndex(index))
						playlist.setCurrentIndex(index);
				}

				// Copies the service's playback state into the new playlist.
				playlist.setPlaybackState(radio.audioService.getState());
			}

			// Reached when the service had no playlist or the two were reconciled above.
			radio.audioService.setPlaylist(playlist);
			radio.audioService.refresh();
		}
	}

	static void setPlayPauseButtons(Radio43828 radio, boolean playing) {

		radio.updatePlayPauseButtons(playing);
	}

	/**
	 * Looks up the time label on first use; later receivers and the timer check it for null.
	 */
	private void setCurrentTime(String time) {

		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);

		if (currentTimeView != null)
			currentTimeView.setText(time);
	}

	static boolean isSeekBarEnabled() {

		return true;
	}

	/**
	 * Maps a RingtoneManager type to the name used in toasts.
	 */
	private String getRingtoneTypeName(int type) {

		String name;

		switch (type) {
			case RingtoneManager.TYPE_RINGTONE :

				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION :

				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM :

				name = getString(R.string.alarm_sound);
				break;
			default :

				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}

	/**
	 * statusText is updated even when the view is missing, so the text still reaches
	 * onSaveInstanceState.
	 */
	private void setTrackTitle(String text) {

		statusText = text;

		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);

		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	static boolean isNowPlayingTextEnabled() {

		return true;
	}

	static AudioItem clearTrackInfoItem(Radio43828 radio) {

		radio.trackInfoItem = null;

		return null;
	}

	static boolean isCacheEnabled() {

		return false;
	}

	static int resetTrackInfoScrollY(Radio43828 radio) {

		radio.trackInfoScrollY = 0;

		return 0;
	}

	/**
	 * Repeat mode for newly built playlists, for playlists arriving from the manager and as the
	 * default when REPEAT_MODE is not stored.
	 */
	static RepeatMode getDefaultRepeatMode() {

		return RepeatMode.OFF;
	}

	static TrackInfoTask clearTrackInfoTask(Radio43828 radio) {

		radio.trackInfoTask = null;

		return null;
	}

	/**
	 * Builds a playlist template, without addTracks, using the stored shuffle mode and repeat off,
	 * publishes it as the manager's current playlist, and starts EXPAND with the resource arrays
	 * of files, titles, descriptions and track types, asking the manager to save afterwards. The
	 * spinner shown now is hidden when PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
	 */
	final void expandPlaylist() {

		Intent intent = new Intent(
				"com.mivorio.dev315366.app303239.Radio43828.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio43828_PlaylistManager.class);

		Playlist newPlaylist = new PlaylistBuilder(this)
				.setName("Radio43828/radio_playlist_303239_315366_43828")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();

		// If the builder gives null, a toast reports it and the list is refreshed with the
		// existing playlist.
		if (newPlaylist != null) {

			Radio43828_PlaylistManager.setCurrentPlaylist(newPlaylist);

			intent.putExtra(
					"com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio43828_track_files);
			intent.putExtra(
					"com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio43828_track_titles);
			intent.putExtra(
					"com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio43828_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio43828_track_types);
			intent.putExtra(
					"com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILENAME);
			intent.putExtra(
					"com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);

			showRefreshProgress();
		} else {

			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Starts from the stored PLAYLIST_MODE preference. The fallback to the playlist, then the
	 * service, is consulted only when that starting value is null.
	 */
	final PlaylistMode getPlaylistMode() {

		PlaylistMode playlistMode = null;
		String storedMode = getSharedPreferences(
				"com.mivorio.dev315366.app303239.AudioActivity",
				Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);

		// valueOf throws for a stored name that is not a PlaylistMode.
		if (storedMode != null)
			playlistMode = PlaylistMode.valueOf(storedMode);

		// valueOf never returns null, so this fallback runs only when no mode is stored;
		// SEQUENTIAL is the last resort when there is neither a playlist nor a service.
		if (playlistMode == null) {

			if (playlist != null)
				playlistMode = playlist.getPlaylistMode();
			else if (audioService != null)
				playlistMode = audioService.getPlaylistMode();
			else
				playlistMode = PlaylistMode.SEQUENTIAL;
		}

		return playlistMode;
	}

	/**
	 * Stores the first visible row and its pixel offset, which refreshList reads back, plus the
	 * playlist's player state and current index. Runs in onPause and before a manual refresh, so
	 * the list returns to the same rows when its playlist is replaced.
	 */
	private void savePlaylistState() {

		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		// With no rows shown the offset defaults to 0.
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

		if (preferences != null) {

			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {

				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);

				if (playlist != null) {

					editor.putString("playerState", playlist.getPlayerState()
							.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	static void showTrackTitle(Radio43828 radio, String text) {

		radio.setTrackTitle(text);
	}

	static void showCurrentTime(Radio43828 radio, String time) {

		radio.setCurrentTime(time);
	}

	/**
	 * True only when a service is bound and its playlist matches this one; gates the receivers,
	 * the pause button, and whether prev and next go to the service.
	 */
	final boolean isPlayingThisPlaylist() {

		return audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * The time label is set only by setCurrentTime, so the timer does not start until that label
	 * has been written once.
	 */
	static void startProgressTimer(Radio43828 radio) {

		if (radio.progressTimer != null && radio.currentTimeView != null) {

			radio.progressTimer.start();
			radio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as telephony present; only phone type NONE reports false,
	 * which hides the ringtone item and blocks setting a ringtone.
	 */
	private boolean hasTelephony() {

		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		return manager == null
				|| manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text plus the current item's shareable URI; without a
	 * current service track it describes the playlist's current item; if both give nothing it
	 * falls back to the activity title. The result is a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent() {

		String nowPlaying = "";

		if (audioService != null && audioService.hasCurrentTrack()) {

			String trackTitle = audioService.getNowPlayingText();

			// The no-track placeholder is never shared as a title.
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track)))
				nowPlaying = getString(R.string.listening_to, trackTitle);

			AudioItem currentItem = audioService.getCurrentItem();

			if (currentItem != null && currentItem.hasShareableUri()) {

				if (nowPlaying.length() > 0)
					nowPlaying += " ";

				nowPlaying += currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {

			nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
		}

		String text = nowPlaying.length() == 0
				? getString(R.string.listening_to,
						ActionBarHelper.getTitle(this, themeId))
				: nowPlaying;

		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);

		return intent;
	}

	/**
	 * Before the menu exists the request is only remembered in refreshInProgress and replayed by
	 * onCreateOptionsMenu; once the item exists the spinner replaces it at once.
	 */
	private void showRefreshProgress() {

		if (refreshMenuItem != null) {

			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else
			refreshInProgress = true;
	}

	static void resetSeekBar(Radio43828 radio) {

		if (radio.seekBar == null)
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);

		if (radio.seekBar != null)
			radio.seekBar.setProgress(0);

		radio.setCurrentTime("0:00");
	}

	/**
	 * Clears the spinner and any pending request, so a later menu creation will not show it again.
	 */
	final void hideRefreshProgress() {

		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);

		refreshInProgress = false;
	}

	/**
	 * Pulls title, position and play state from the service, only for this playlist. The title is
	 * set only when trackTitleView is null, so a cached view keeps its text. A position of -1
	 * shows 0:00, and while playing positionUpdater is posted one second later.
	 */
	final void updateNowPlaying() {

		if (audioService != null && isPlayingThisPlaylist()) {

			if (audioService.hasCurrentTrack()) {

				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());

				int position = audioService.getPosition();

				if (position != -1)
					setCurrentTime(TimeFormatter.format(position));
				else
					setCurrentTime("0:00");

				if (audioService.isPlaying() && currentTimeView != null)
					currentTimeView.postDelayed(positionUpdater, 1000L);
			} else
				setCurrentTime("0:00");

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The intent carries only the file name, so the playlist is published through the manager's
	 * static field before SAVE starts.
	 */
	final void savePlaylist() {

		Intent intent = new Intent(
				"com.mivorio.dev315366.app303239.Radio43828.PlaylistManager.action.SAVE",
				null, this, Radio43828_PlaylistManager.class);

		intent.putExtra(
				"com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		Radio43828_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void stopProgressTimer(Radio43828 radio) {

		if (radio.progressTimer != null)
			radio.progressTimer.stop();
	}

	static void playFirstTrack(Radio43828 radio) {

		radio.playTrack(0);
	}

	static boolean clearPendingReload(Radio43828 radio) {

		radio.pendingReload = false;

		return false;
	}

	static RefreshCacheStatusTask2 clearCacheStatusTask(Radio43828 radio) {

		radio.cacheStatusTask = null;

		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

		// The tracker is told before the default handling finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

		if (v == null)
			return;

		int id = v.getId();

		if (id == R.id.play) {

			if (audioService != null) {

				// Play hands the activity's playlist to the service and asks for its current
				// index, or index 0 when there is no playlist. PLAYER_TYPE 3 is the same value
				// onStart sends when binding.
				audioService.setPlaylist(playlist);
				audioService.refresh();

				int trackIndex = playlist == null ? 0 : playlist
						.getCurrentIndex();

				Intent intent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());

				intent.putExtra(
						"com.mivorio.dev315366.app303239.extra.TRACK_INDEX",
						trackIndex);
				intent.putExtra(
						"com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
				startService(intent);

				Analytics.trackEvent("Radio", "Play", "Radio43828");
			}
		} else if (id == R.id.pause) {

			if (audioService != null) {

				Intent intent = new Intent(audioService.getPauseAction(), null,
						this, audioService.getClass());

				startService(intent);
			}
		} else if (id == R.id.stop) {

			if (audioService != null) {

				Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());

				startService(intent);
			}
		} else if (id == R.id.prev) {

			// When the service is on this playlist prev and next go to the service; otherwise only
			// the activity's playlist cursor moves and the list is redrawn, with no playback
			// started.
			if (isPlayingThisPlaylist()) {

				Intent intent = new Intent(audioService.getPreviousAction(),
						null, this, audioService.getClass());

				startService(intent);
			} else {

				if (playlist != null) {

					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {

					Toast toast = Toast.makeText(this,
							R.string.error_no_playlist, Toast.LENGTH_LONG);

					toast.show();
				}
			}
		} else if (id == R.id.next) {

			if (isPlayingThisPlaylist()) {

				Intent intent = new Intent(audioService.getNextAction(), null,
						this, audioService.getClass());

				startService(intent);
			} else {

				if (playlist != null) {

					playlist.advance(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {

					Toast toast = Toast.makeText(this,
							R.string.error_no_playlist, Toast.LENGTH_LONG);

					toast.show();
				}
			}
		} else if (id == R.id.indicator_shuffle_box) {

			// Any stored mode other than SEQUENTIAL turns shuffle off.
			PlaylistMode playlistMode = getPlaylistMode();

			if (playlistMode == PlaylistMode.SEQUENTIAL)
				setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
			else
				setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
		} else if (id == R.id.indicator_repeat_box) {

			// Reads the stored repeat mode, OFF when absent, and steps OFF to ONE_TRACK to
			// ALL_TRACKS and back to OFF; an unknown stored name makes valueOf throw.
			RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
					"com.mivorio.dev315366.app303239.AudioActivity",
					Context.MODE_PRIVATE).getString("REPEAT_MODE",
					getDefaultRepeatMode().name()));

			switch (repeatMode) {
				case OFF :

					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK :

					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS :

					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default :

					break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {

		boolean handled = false;
		// The item id is the list position given in onCreateContextMenu; adding playlistOffset
		// turns it into a playlist index, so with offset 0 row 4 is index 4.
		int selectedTrack = menuItem.getItemId();

		// An id of -1 skips every group and leaves the item to the superclass.
		if (selectedTrack != -1) {

			selectedTrack += playlistOffset;

			switch (menuItem.getGroupId()) {
				// Each group marks the item handled even when its feature flag is off, so the
				// superclass never sees it.
				case GROUP_RINGTONE :

					if (ringtoneEnabled)
						setAsRingtone(selectedTrack,
								RingtoneManager.TYPE_RINGTONE);

					handled = true;
					break;
				case GROUP_NOTIFICATION_SOUND :

					if (notificationSoundEnabled)
						setAsRingtone(selectedTrack,
								RingtoneManager.TYPE_NOTIFICATION);

					handled = true;
					break;
				case GROUP_ALARM_SOUND :

					if (alarmSoundEnabled)
						setAsRingtone(selectedTrack, RingtoneManager.TYPE_ALARM);

					handled = true;
					break;
				case GROUP_SHARE :

					// Shares the chosen track's text rather than the playing one's.
					if (shareEnabled) {

						Intent intent = null;

						if (playlist != null) {

							AudioItem item = playlist.getItem(selectedTrack);

							if (item != null) {

								String nowPlaying = buildNowPlayingText(item);

								if (nowPlaying.length() == 0)
									nowPlaying = getString(
											R.string.listening_to,
											ActionBarHelper.getTitle(
													this, themeId));

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
							} else {

								Toast toast = Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG);
								toast.show();
							}
						} else {

							Toast toast = Toast.makeText(this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG);

							toast.show();
						}

						if (intent != null)
							startActivity(intent);
					}

					handled = true;
					break;
				case GROUP_TRACK_INFO :

					if (playlist != null) {

						AudioItem item = playlist.getItem(selectedTrack);

						if (item != null) {

							item.getTrackType().isLiveStream();

							// The stored item is what onPrepareDialog picks up to start the lookup
							// when the progress dialog appears.
							trackInfoItem = item;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}

					handled = true;
					break;
				case GROUP_DOWNLOAD_AND_PLAY :

					// Only downloadable, non-live items are fetched: through the bound cache
					// service when present, otherwise by a DOWNLOAD intent to AudioCacheService
					// with AUTOPLAY true.
					if (playlist != null) {

						AudioItem item = playlist.getItem(selectedTrack);

						if (item != null && item.isDownloadable()
								&& !item.getTrackType().isLiveStream()) {

							if (audioCacheService != null)
								audioCacheService.downloadAudio(item.getUri(),
										false, true);
							else {

								Context context = getApplicationContext();

								Intent intent = new Intent(
										"com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD",
										null, context, AudioCacheService.class);

								intent.putExtra(
										"com.mivorio.dev315366.app303239.extra.FROM_URI",
										item.getUri());
								intent.putExtra(
										"com.mivorio.dev315366.app303239.extra.AUTOPLAY",
										true);
								startService(intent);
							}

							Analytics.trackEvent("Radio", "Play", "Radio43828");
						}
					}

					handled = true;
					break;
				case GROUP_DOWNLOAD :

					// Same as download-and-play, but with auto-play off on both paths and no
					// analytics event.
					if (playlist != null) {

						AudioItem item = playlist.getItem(selectedTrack);

						if (item != null && item.isDownloadable()
								&& !item.getTrackType().isLiveStream()) {

							if (audioCacheService != null)
								audioCacheService.downloadAudio(item.getUri(),
										false, false);
							else {

								Context context = getApplicationContext();

								Intent intent = new Intent(
										"com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD",
										null, context, AudioCacheService.class);

								intent.putExtra(
										"com.mivorio.dev315366.app303239.extra.FROM_URI",
										item.getUri());
								intent.putExtra(
										"com.mivorio.dev315366.app303239.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}

					handled = true;
					break;
				case GROUP_CANCEL :

					// Cancelling needs the bound cache service; there is no intent path.
					if (playlist != null && audioCacheService != null) {

						AudioItem item = playlist.getItem(selectedTrack);

						if (item != null)
							audioCacheService.cancelDownload(item.getUri());
					}

					handled = true;
					break;
				case GROUP_LOAD :

					playTrack(selectedTrack);
					Analytics.trackEvent("Radio", "Play", "Radio43828");

					handled = true;
					break;
				case GROUP_PLAY_ON_COMPLETION :

					playTrack(selectedTrack);
					Analytics.trackEvent("Radio", "Play", "Radio43828");

					handled = true;
					break;
				case GROUP_PAUSE :

					// Pause and stop act only when the chosen row is the current track of the
					// playlist the service is playing.
					if (audioService != null && playlist != null) {

						boolean isPlaying = playlist.matches(audioService
								.getPlaylist())
								&& playlist.isCurrentIndex(selectedTrack);

						if (isPlaying) {

							audioService.refresh();
							audioService.setAutoPlay(false);

							Intent intent = new Intent(
									audioService.getPauseAction(), null, this,
									audioService.getClass());

							startService(intent);
						}
					}

					handled = true;
					break;
				case GROUP_STOP :

					if (audioService != null && playlist != null) {

						boolean isPlaying = playlist.matches(audioService
								.getPlaylist())
								&& playlist.isCurrentIndex(selectedTrack);

						if (isPlaying) {

							audioService.refresh();
							audioService.setAutoPlay(false);

							Intent intent = new Intent(
									audioService.getStopAction(), null, this,
									audioService.getClass());

							startService(intent);
						}
					}

					handled = true;
					break;
				case GROUP_MARK_AS_NEW :

					// Resets stored progress to 0; if the row is the playing track the service
					// also rewinds. changed is true when the row is playing or a cache service is
					// bound, and only then is the list redrawn.
					if (audioService != null && playlist != null) {

						boolean changed;
						boolean isPlaying = playlist.matches(audioService
								.getPlaylist())
								&& playlist.isCurrentIndex(selectedTrack);

						if (isPlaying) {

							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.processRewindRequest();

							if (audioCacheService != null)
								audioCacheService.setProgress(
										playlist.getUri(selectedTrack), 0);

							changed = true;
						} else if (audioCacheService != null) {

							audioCacheService.setProgress(
									playlist.getUri(selectedTrack), 0);

							changed = true;
						} else
							changed = false;

						if (changed) {

							BaseAdapter adapter = (BaseAdapter) getListAdapter();

							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}

					handled = true;
					break;
				case GROUP_REMOVE_FROM_CACHE :

					if (playlist != null) {

						AudioItem item = playlist.getItem(selectedTrack);

						if (item != null) {

							// Without a bound cache service the deletion goes as a DELETE intent
							// to AudioCacheService.
							if (audioCacheService != null)
								audioCacheService.deleteAudio(item.getUri());
							else {

								Context context = getApplicationContext();

								Intent intent = new Intent(
										"com.mivorio.dev315366.app303239.AudioCache.action.DELETE",
										null, context, AudioCacheService.class);

								intent.putExtra(
										"com.mivorio.dev315366.app303239.extra.FROM_URI",
										item.getUri());
								startService(intent);
							}
						}
					}

					handled = true;
					break;
			}
		}

		// Unhandled groups and an id of -1 fall through to the superclass.
		return handled || super.onContextItemSelected(menuItem);
	}

	/**
	 * Called when the activity is first created.
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The player controls are inflated into a stub; setInflatedId(NO_ID) keeps the inflated
		// layout's own id, and a null inflation hides the stub.
		ViewStub playerControls = (ViewStub) findViewById(R.id.music_controls);

		if (playerControls != null) {

			playerControls.setLayoutResource(R.layout.radio_controls);
			playerControls.setInflatedId(ViewStub.NO_ID);

			View inflated = playerControls.inflate();

			if (inflated == null)
				playerControls.setVisibility(View.GONE);
			else {

				TextView trackTitle = (TextView) inflated
						.findViewById(R.id.track_title);

				if (trackTitle != null) {

					try {

						// parseColor throws IllegalArgumentException on a malformed string; the
						// catch leaves the layout's color.
						trackTitle.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Use default color
					}
				}
			}
		}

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

		// themeId starts at -1, so the lookup runs on the first onCreate of each instance.
		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {

			ActionBarHelper.configure(actionBar, false,
					actionBarHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();

		// Long presses on rows then reach onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null) {

			BitmapLoader.loadScaledBitmap(backgroundImage, getResources(),
					R.drawable.radio43828_background_image);
		}

		View v = findViewById(R.id.background_frosting);

		if (v != null)
			v.setBackgroundColor(0x7f333333);

		boolean isGettingTrackInfo = false;

		// Restores track-info, title and refresh state from the bundle; a track lookup in progress
		// or an open info dialog counts as getting track info.
		if (savedInstanceState != null) {

			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			isGettingTrackInfo = trackInfoItem != null || showingTrackInfo;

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

			if (statusText != null)
				setTrackTitle(statusText);

			refreshInProgress = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		// Starts cleared, so refreshList does not auto-play after a plain create.
		pendingReload = false;

		// If the manager is idle, an expandable playlist is loaded from the saved file and arrives
		// later by broadcast, while a plain one is built from the resource arrays and shown at
		// once. If the manager is busy its broadcast will deliver the result, so only the flags
		// and spinner are set.
		if (!Radio43828_PlaylistManager.isLoadingOrExpanding(this)) {

			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio43828_track_types,
					R.array.Radio43828_track_files);

			if (playlistExpandable) {

				needRefresh = true;
				// One day in milliseconds, 86,400,000; 0 is sent instead while track info is open.
				long maxAge = 1000l * 60l * 60l * 24L;

				if (showingTrackInfo || isGettingTrackInfo)
					maxAge = 0;

				loadPlaylist(maxAge);
			} else {

				playlist = new PlaylistBuilder(this)
						.setName("Radio43828/radio_playlist_303239_315366_43828")
						.addTracks(this,
								R.array.Radio43828_track_files,
								R.array.Radio43828_track_titles,
								R.array.Radio43828_track_descriptions,
								R.array.Radio43828_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();

				refreshList(listView);
			}
		} else {

			// After recreation the flags already came from the bundle, so only a fresh start
			// recomputes them.
			if (savedInstanceState == null)
				needRefresh = playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio43828_track_types,
						R.array.Radio43828_track_files);

			if (Radio43828_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// Hardware volume keys then adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		AppInitializer.init(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		if (display != null)
			lastRotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View sender,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, sender, menuInfo);

		// Each item takes the row position as its id, which onContextItemSelected maps back
		// through playlistOffset. Nothing is added for an invalid index; track info needs a
		// non-null item, and the ringtone item also needs telephony.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + playlistOffset;

		if (playlist != null && playlist.isValidIndex(index)) {

			AudioItem item = playlist.getItem(index);

			if (item != null) {

				menu.setHeaderTitle(item.getTitle());
				menu.add(GROUP_TRACK_INFO, info.position, ContextMenu.NONE,
						R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (ringtoneEnabled && hasTelephony()) {

				menu.add(GROUP_RINGTONE, info.position, ContextMenu.NONE,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationSoundEnabled) {

				menu.add(GROUP_NOTIFICATION_SOUND, info.position,
						ContextMenu.NONE,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmSoundEnabled) {

				menu.add(GROUP_ALARM_SOUND, info.position, ContextMenu.NONE,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {

				menu.add(GROUP_SHARE, info.position, ContextMenu.NONE,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {
			case DIALOG_ABOUT :

				dialog = DialogHelper.createDialog(this);
				break;
			case DIALOG_TRACK_INFO :

				// The info view is kept in a field so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll offset.
				trackInfoView = LayoutInflater.from(this).inflate(
						R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,
								new DismissFlagClickListener2(this))
						.setOnCancelListener(new DismissFlagCancelListener2(this))
						.create();
				break;
			case DIALOG_GETTING_TRACK_INFO :

				ProgressDialog progressDialog = new ProgressDialog(this);

				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog goes to CancelTrackInfoListener2, built with this
				// activity.
				progressDialog.setOnCancelListener(new CancelTrackInfoListener2(
						this));
				break;
			default :

				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share item stays only when shareAvailable is set, with its provider seeded by the
		// current share intent; otherwise it is removed.
		if (shareAvailable) {

			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {

				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();

				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		} else
			menu.removeItem(R.id.share);

		ActionBarHelper.addMenuItems(inflater, menu);

		// The refresh item stays only while needRefresh is set, and a spinner requested before the
		// menu existed is shown now.
		if (needRefresh) {

			refreshMenuItem = menu.findItem(R.id.refresh);

			if (refreshInProgress)
				showRefreshProgress();
		} else {

			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {

		ActivityTracker.onDestroy(this);

		super.onDestroy();

		AudioService service = audioService;

		if (trackInfoTask != null) {

			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		// The service reference is dropped here; unbinding is done in onStop.
		audioService = null;

		if (backgroundImage != null) {

			// Clearing both drawables drops the view's references to the image loaded in onCreate.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// A tap plays the tapped track; the position plus playlistOffset is its playlist index,
		// and negative results are ignored.
		int itemId = playlistOffset + position;

		if (itemId >= 0) {

			playTrack(itemId);
			Analytics.trackEvent("Radio", "Play", "Radio43828");
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		int itemId = menuItem.getItemId();
		boolean handled = false;

		switch (itemId) {
			case R.id.stop :

				if (audioService != null) {

					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());

					startService(intent);
				}

				handled = true;
				break;
			// Scroll state is saved first so the list can return to the same rows once the
			// expanded playlist replaces it.
			case R.id.refresh :

				savePlaylistState();
				expandPlaylist();
				Analytics.trackEvent("Radio", "Refresh", "Radio43828");
				Analytics.trackEvent("Radio", "Refresh", null);

				handled = true;
				break;
			case R.id.share :

				startActivity(createShareIntent());
				handled = true;
				break;
			// Shuffle items leave handled false, so they also pass to ActionBarHelper and the
			// superclass.
			case R.id.shuffle_mode_on :

				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off :

				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			// Without a playlist the repeat mode is not changed and the item passes on unhandled.
			case R.id.repeat_mode_off :

				if (playlist != null) {

					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single :

				if (playlist != null) {

					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all :

				if (playlist != null) {

					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			// This item shows the no-current-track toast whether or not a playlist exists.
			case R.id.goto_current_track :

				if (playlist != null) {

					AudioService service = audioService;
				}

				Toast toast = Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG);
				toast.show();

				handled = true;
				break;
		}

		// Unhandled items go to ActionBarHelper first, then to the superclass.
		return handled || ActionBarHelper.handleMenuItem(this, menuItem)
				|| super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onPause() {

		ActivityTracker.onPause(this);

		super.onPause();

		// Scroll position and current track are saved each time the activity leaves the
		// foreground.
		savePlaylistState();

		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {

			// Artist, album, year, shoutcast and description each have a heading, rule and text
			// that are hidden together when the value is null or empty and shown with the value
			// otherwise; the title instead falls back to the no-title string.
			if (showingTrackInfo && trackInfoView != null) {

				TextView titleView = (TextView) trackInfoView
						.findViewById(R.id.title_text);

				if (titleView != null) {

					if (trackInfoTitle == null || trackInfoTitle.length() <= 0)
						titleView.setText(getString(R.string.track_has_no_title));
					else
						titleView.setText(trackInfoTitle);
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);

				if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {

					if (heading != null)
						heading.setVisibility(View.GONE);

					if (line != null)
						line.setVisibility(View.GONE);

					if (textView != null)
						textView.setVisibility(View.GONE);
				} else {

					if (heading != null)
						heading.setVisibility(View.VISIBLE);

					if (line != null)
						line.setVisibility(View.VISIBLE);

					if (textView != null) {

						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.album_text);

				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {

					if (heading != null)
						heading.setVisibility(View.GONE);

					if (line != null)
						line.setVisibility(View.GONE);

					if (textView != null)
						textView.setVisibility(View.GONE);
				} else {

					if (heading != null)
						heading.setVisibility(View.VISIBLE);

					if (line != null)
						line.setVisibility(View.VISIBLE);

					if (textView != null) {

						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.year_text);

				if (trackInfoYear == null || trackInfoYear.length() <= 0) {

					if (heading != null)
						heading.setVisibility(View.GONE);

					if (line != null)
						line.setVisibility(View.GONE);

					if (textView != null)
						textView.setVisibility(View.GONE);
				} else {

					if (heading != null)
						heading.setVisibility(View.VISIBLE);

					if (line != null)
						line.setVisibility(View.VISIBLE);

					if (textView != null) {

						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast == null
						|| trackInfoShoutcast.length() <= 0) {

					if (heading != null)
						heading.setVisibility(View.GONE);

					if (line != null)
						line.setVisibility(View.GONE);

					if (textView != null)
						textView.setVisibility(View.GONE);
				} else {

					if (heading != null)
						heading.setVisibility(View.VISIBLE);

					if (line != null)
						line.setVisibility(View.VISIBLE);

					if (textView != null) {

						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}

				heading = trackInfoView
						.findViewById(R.id.description_heading);
				line = trackInfoView
						.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);

				if (trackInfoDescription == null
						|| trackInfoDescription.length() <= 0) {

					if (heading != null)
						heading.setVisibility(View.GONE);

					if (line != null)
						line.setVisibility(View.GONE);

					if (textView != null)
						textView.setVisibility(View.GONE);
				} else {

					if (heading != null)
						heading.setVisibility(View.VISIBLE);

					if (line != null)
						line.setVisibility(View.VISIBLE);

					if (textView != null) {

						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						// Scrolling is posted so it runs after layout; the runnable is built with
						// this activity, which holds trackInfoScrollY.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

						if (scrollView != null) {

							scrollView.post(new ScrollToPositionRunnable22(this,
									scrollView));
						}
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {

			// Opening the progress dialog starts the lookup: live streams run RemoteInfoTask on
			// the URI, assets run AssetInfoTask on a descriptor opened under the playlist folder,
			// and other tracks run TrackInfoLoader on the URI. The task is kept so onDestroy can
			// cancel it.
			AudioItem audioItem = trackInfoItem;

			if (audioItem != null) {

				if (audioItem.getTrackType().isLiveStream()) {

					trackInfoItem = audioItem;

					TrackInfoResultListener listener = new TrackInfoResultListener(
							this, audioItem);
					RemoteInfoTask task = new RemoteInfoTask(listener);

					trackInfoTask = task;
					task.execute(audioItem.getUri());
				} else {

					trackInfoItem = audioItem;

					TrackInfoMetadataListener2 listener = new TrackInfoMetadataListener2(
							this, audioItem);

					if (audioItem.isAsset()) {

						AssetInfoTask task = new AssetInfoTask(listener);
						trackInfoTask = task;

						try {

							String url = audioItem.getUri();
							String assetFolder = playlist != null ? playlist.getFolder() : null;

							// A non-empty folder is prefixed: folder "tracks" and URI "a.mp3" open
							// "tracks/a.mp3".
							if (assetFolder != null && !"".equals(assetFolder))
								url = assetFolder + "/" + url;

							AssetFileDescriptor afd = getAssets().openFd(url);

							task.execute(afd);
						} catch (IOException e) {

							// When the asset cannot be opened the task never runs; the lookup
							// state is cleared and the error is shown through a posted runnable.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;

							if (handler != null) {

								handler.post(new TrackInfoErrorRunnable22(this, audioItem));
							}
						}
					} else {

						TrackInfoLoader task = new TrackInfoLoader(listener);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else {

				// With no item to look up, an error runnable is posted and the failure is recorded
				// in analytics.
				if (handler != null)
					handler.post(new UnableToGetTrackInfoRunnable22(this));

				Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else {

			// The about dialog is filled by DialogHelper.
			if (id == DIALOG_ABOUT)
				DialogHelper.prepareDialog(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		boolean prepared = super.onPrepareOptionsMenu(menu);

		return prepared;
	}

	@Override
	protected void onRestart() {

		super.onRestart();

		// For expandable playlists the manager's last status decides: after EXPANDED the playlist
		// is expanded again, after SAVED the saved file is loaded with a one-day maximum age, and
		// any other status does nothing.
		if (playlistExpandable) {

			ActivityTracker.onRestart();

			PlaylistStatus status = Radio43828_PlaylistManager
					.readStatus(this);

			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(1000l * 60l * 60l * 24L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		// The list state saved by onSaveInstanceState is held here and applied in onResume.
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
	public Object onRetainNonConfigurationInstance() {

		retainingInstance = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// The list's own scroll state is saved as well and restored by onRestoreInstanceState and
		// onResume.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The dialog's scroll offset is read only while it is showing; otherwise nothing is stored
		// and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {

			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null) {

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
		// A spinner pending before recreation is saved so the next menu creation can show it
		// again.
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {

		super.onStart();

		ActivityTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);

		// Binds only when neither bound nor already binding; the START intent carries PLAYER_TYPE
		// 3, the same value the play button sends.
		if (!serviceBound && !bindingStarted) {

			bindingStarted = true;

			Intent intent = new Intent(
					"com.mivorio.dev315366.app303239.audio.action.START",
					null, this, AudioService.class);

			intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE",
					3);

			bindService(intent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null, and onStop
		// unregisters and clears it, so registrations pair one-to-one across start and stop.
		if (audioServiceReceiver == null) {

			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED");

			filter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio43828$AudioServiceReceiver(this);

			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}

		if (setRingtoneReceiver == null) {

			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET");

			filter.addAction("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Radio43828$SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null) {

			// All five manager actions, SAVED included, are delivered to the playlist receiver.
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app303239.Radio43828.PlaylistManager.broadcast.PLAYLIST_LOADED");

			filter.addAction("com.mivorio.dev315366.app303239.Radio43828.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43828.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43828.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43828.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio43828$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}

		// Refreshes the controls at once; it does nothing until a service is bound and on this
		// playlist.
		updateNowPlaying();

		Analytics.startSession(this, "Radio");
	}

	@Override
	protected void onStop() {

		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable
				&& !Radio43828_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (loadTask != null) {

			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbinding clears both flags so the next onStart binds again.
		if (serviceBound) {

			unbindService(audioServiceConnection);
			serviceBound = false;
			bindingStarted = false;
		}

		if (audioServiceReceiver != null) {

			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {

			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {

			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached title and seek bar views are cleared so they are looked up again when next
		// needed.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		ActivityTracker.onStop(this);

		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {

		AudioService service = audioService;
	}
}
