/*
 * Lists a radio playlist built from resource arrays and drives playback through a bound
 * AudioService. onStart binds the service and registers three receivers, for audio events,
 * playlist-manager results and ringtone results, and onStop unbinds and unregisters them. An
 * expandable playlist is loaded or expanded by Radio43813_PlaylistManager through service intents,
 * with results arriving as broadcasts that write back into the playlist field; a plain playlist is
 * built directly. Clicks, buttons and the context and options menus become intents to the audio,
 * cache, ringtone and playlist services. The playlist, audioService and cacheService fields are
 * shared with the receivers, and shuffle and repeat modes persist in a shared-preferences file.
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

public class Radio43813
	extends SherlockListActivity
	implements View.OnClickListener {

	/**
	 * Inflated by onCreateDialog for dialog 2 and filled by onPrepareDialog each time that dialog
	 * is shown.
	 */
	private View trackInfoView = null;
	/**
	 * Scroll offset of the track-info text, captured in onSaveInstanceState only while the dialog
	 * is showing and restored in onCreate.
	 */
	int trackInfoScrollY = 0;
	/**
	 * This field and the five below are the track-info values shown by dialog 2; they are saved
	 * and restored with the instance state, and an empty value hides its row.
	 */
	String trackInfoTitle = null;
	String trackInfoAlbum = null;
	String trackInfoArtist = null;
	String trackInfoYear = null;
	String trackInfoShoutcast = null;
	String trackInfoDescription = null;
	/**
	 * Item whose info dialog 3 is loading. It is set from the context menu, saved as
	 * "GettingTrackInfo", and cleared when an asset cannot be opened and in onDestroy.
	 */
	AudioItem pendingTrackInfoItem = null;
	/**
	 * The info task started by onPrepareDialog for dialog 3, cancelled in onDestroy.
	 */
	TrackInfoTask infoTask = null;
	/**
	 * True when the track arrays need the playlist manager. It decides between loading and
	 * building the list in onCreate, and whether onStop saves and onRestart reloads.
	 */
	private boolean playlistExpandable = false;
	/**
	 * One-shot request for refreshList to start track 0; onCreate clears it.
	 */
	boolean needsListRefresh = false;
	private static boolean displayRotation = true;
	/**
	 * Set while the activity is handing over its instance on a configuration change; onPause
	 * clears it.
	 */
	private boolean retainingInstance = false;
	private MenuItem refreshMenuItem = null;
	/**
	 * Spinner requested before the refresh menu item existed; onCreateOptionsMenu replays it once
	 * the item is found.
	 */
	private boolean progressShowing = false;
	/**
	 * Whether the options menu keeps its refresh item; true for expandable playlists.
	 */
	private boolean needRefreshAction = false;
	/**
	 * Whether the track-info dialog is open; it is saved and restored and controls how
	 * onPrepareDialog and onSaveInstanceState treat dialog 2.
	 */
	boolean showingTrackInfo = false;
	/**
	 * Added to list positions to get playlist indices. No method assigns it, so it stays 0 and
	 * positions equal indices.
	 */
	private int listOffset = 0;
	/**
	 * The activity's own playlist. The playlist receiver replaces it whenever the manager reports
	 * a loaded or expanded list.
	 */
	Playlist playlist = null;
	LoadTask playlistLoader = null;
	private LoadTask loadTask = null;
	/**
	 * The seek bar and time view are looked up lazily; onStop drops the seek bar so it is found
	 * again later.
	 */
	SeekBar seekBar = null;
	TextView timeView = null;
	/**
	 * Cached title view. playTrack and onStop null it, which makes refreshPlaybackState write the
	 * service's title again.
	 */
	private TextView trackTitleView = null;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last title passed to setTrackTitle, kept even without a view so it survives in the saved
	 * state; the receiver compares it with the no_track text.
	 */
	String statusText = null;
	/**
	 * Bound audio service, null until connected and again after onDestroy, so each use checks it
	 * first.
	 */
	AudioService audioService = null;
	private Radio43813$AudioServiceReceiver audioReceiver = null;
	boolean cacheServiceBound = false;
	/**
	 * Cache service; while it is null, cache actions fall back to sending intents to
	 * AudioCacheService.
	 */
	AudioCacheService cacheService = null;
	private Radio43813$PlaylistManagerReceiver playlistReceiver = null;
	private Radio43813$SetRingtoneReceiver ringtoneReceiver = null;
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it in.
	 */
	int themeId = -1;
	private PlayerType sourceType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * serviceBinding blocks a second bindService from onStart while a bind is pending; onStop
	 * clears both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * No method changes these feature flags, so the ringtone, notification and alarm menu entries
	 * are never added and share is always offered.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;
	boolean timeHidden = false;
	/**
	 * Main-thread handler used by onPrepareDialog to post a fallback or a toast so it runs after
	 * the dialog has been prepared.
	 */
	private final Handler handler = new Handler();
	private int displayRotationValue = -1;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection4(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection4(this);
	ProgressTimer progressTicker = new ProgressTimer(new TickerCallback(this));
	/**
	 * Posted by refreshPlaybackState to run one second later while the service is playing.
	 */
	Runnable positionUpdater = new PositionUpdater2(this);

	private static ThemeHelper helper = new ThemeHelper();
	/**
	 * Builds share text as listening_to wrapped around "title (artist, album, year)" plus the URI
	 * when it is shareable. Example: title "Song", artist "A", no album, year "1999" gives "Song
	 * (A, 1999)". Without a title the URI is used even if it is not shareable, and a null item
	 * yields listening_to around an empty string.
	 */
	private String describeItem(AudioItem item) {
		String title = "";
		if (item != null) {
			String itemTitle = item.getTitle();
			if ((itemTitle != null) && (itemTitle.length() > 0)) {
				title = itemTitle;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasAlbum) {
						title += album;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}
					title += ")";
				}
				if (item.hasShareableUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			} else {
				String path = item.getUri();
				if ((path != null) && (path.length() > 0)) {
					title = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, title);
	}

	/**
	 * Checks run in order: external storage mounted, a playlist exists, the index is valid, the
	 * item is not a live stream, and a ringtone needs a phone radio. Only when all pass does
	 * SetRingtoneService receive the item, the playlist folder and the sound type; each failure
	 * shows its own toast.
	 */
	private void setAsSound(int position, int soundType) {
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			AudioItem item;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && (soundType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// getSoundTypeName throws for any type other than ringtone, notification or alarm, so
			// soundType must be one of those.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON file with the given maximum age; the answer
	 * comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43813.PlaylistManager.action.LOAD", null, this, 
				com.mivorio.dev315366.app303239.Radio43813_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43813_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and otherwise swaps the playlist into the existing one. It
	 * then restores the scroll position saved by saveListPosition and may start playback once.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio43813));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)adapter;
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				// The saved first-visible index and pixel top offset are reapplied; with no saved
				// values the list starts at index 0 with offset 0.
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// needsListRefresh acts once. If the service is idle, or is stopped on a different
			// playlist, track 0 starts, and then the flag is cleared.
			if (needsListRefresh && (playlist != null) && (audioService != null)) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean samePlaylist = playlist.matches(servicePlaylist);
				if (audioService.isIdle() || (audioService.isStopped() && !samePlaylist)) {
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	/**
	 * The mode is set on both the activity's playlist and the service's, since they can be
	 * different objects, and is persisted as PLAYLIST_MODE. A null or empty message changes the
	 * mode without a toast.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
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

		SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit writes synchronously, so the new value is stored before the next tap
				// reads it.
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showMessage(message);
		}
	}

	/**
	 * Applies the repeat mode to the service and the playlist and persists it as REPEAT_MODE.
	 * onClick reads that stored value to pick the next mode in the cycle.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showMessage(message);
		}
	}

	/**
	 * One Toast is created and reused, so quick repeated messages replace the text instead of
	 * queueing new toasts.
	 */
	private void showMessage(String message) {
		if ((message != null) && (message.length() > 0)) {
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
	 * The pause button is shown only when playing is true and the service is on this playlist; in
	 * every other case the play button shows, so exactly one of the two is visible once both are
	 * found.
	 */
	void updatePlayPauseButtons(boolean playing) {
		if (playing && isPlayingThisPlaylist()) {
			if (playButton == null) {
				playButton = (ImageButton)findViewById(R.id.play);
			}
			if (playButton != null) {
				playButton.setVisibility(View.GONE);
			}

			if (pauseButton == null) {
				pauseButton = (ImageButton)findViewById(R.id.pause);
			}
			if (pauseButton != null) {
				pauseButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (playButton == null) {
				playButton = (ImageButton)findViewById(R.id.play);
			}
			if (playButton != null) {
				playButton.setVisibility(View.VISIBLE);
			}

			if (pauseButton == null) {
				pauseButton = (ImageButton)findViewById(R.id.pause);
			}
			if (pauseButton != null) {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URL is non-empty and the file at the cache's
	 * path for that URL exists.
	 */
	boolean isTrackCached(String url) {
		return (cacheService != null) && (url != null) && (url.length() > 0)
				&& new File(cacheService.getFilePath(url)).exists();
	}

	void setTimeText(String time) {
		if (timeView == null) {
			timeView = (TextView) findViewById(R.id.time_current);
		}
		if (timeView != null) {
			timeView.setText(time);
		}
	}

	/**
	 * Requires the list adapter to exist, which refreshList sets up, because the item is read from
	 * it. The service gets the whole playlist with autoplay off and a play intent naming the
	 * index. If it is not bound yet, it is bound with the same intent; flag 0x001 is
	 * Context.BIND_AUTO_CREATE.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		ListAdapter adapter = getListAdapter();
		AudioItem item = (AudioItem)adapter.getItem(index);
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", index);
			startService(intent);

			// Dropping the cached view makes the next refreshPlaybackState re-read the title from
			// the service.
			trackTitleView = null;
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioServiceConnection, 0x001);
			} else {
				refreshPlaybackState();
			}
		}
	}

	// Keeps the service on the freshly loaded playlist, carrying over the current track and state.
	void syncServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// If the service's list is a different list from the activity's current one, it
				// must match the new list, or the method returns without changing the service.
				// Otherwise the service's index is kept when it still points at the service's
				// current item; if not, that item is looked up in the new list, first as an item
				// and then by URI. Example: the service is at index 3 on its current item, so the
				// new list also becomes current at 3.
				Playlist.prepareComparison();
				if (!servicePlaylist.isEqualTo((Object) playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if ((index == -1) || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's current index as it is.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Playback state is copied only when the service already had a playlist.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * The title is stored in statusText first, so it is kept even when the view cannot be found.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name and throws IllegalArgumentException for any
	 * other value.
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

	/**
	 * Hands the manager an empty playlist with the same name, modes and owner, then sends EXPAND
	 * with the four resource arrays and the file name, asking it to save afterwards. The spinner
	 * stays until the playlist receiver sees PLAYLIST_EXPANDED or ERROR_EXPANDING. If the builder
	 * returns null, a toast is shown and the current list is redrawn.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43813.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Radio43813_PlaylistManager.class);
		Playlist tempPlaylist = new PlaylistBuilder(this)
				.setName("Radio43813/radio_playlist_303239_315366_43813")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName()).build();

		if (tempPlaylist != null) {
			Radio43813_PlaylistManager.setPlaylist(tempPlaylist);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio43813_track_files);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio43813_track_titles);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio43813_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio43813_track_types);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43813_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Priority is the activity's playlist, then the service's mode, then SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its top pixel offset (0 when no row is laid out), plus the
	 * playlist's player state and current track, in the activity's private preferences.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View startView = getListView().getChildAt(0);
		int top = (startView == null) ? 0 : startView.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True only while bound and the two playlists are the same list by matches; they need
	 * not be the same object.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean isSamePlaylist = false;
		if (audioService != null) {
			Playlist playingPlaylist = audioService.getPlaylist();
			if (playlist != null)
				isSamePlaylist = playlist.matches(playingPlaylist);
		}
		return isSamePlaylist;
	}

	/**
	 * Does nothing until timeView has been cached by setTimeText, because it also makes that view
	 * visible.
	 */
	void startProgressTicker() {
		if ((progressTicker != null) && (timeView != null)) {
			progressTicker.start();
			timeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only a telephony manager reporting PHONE_TYPE_NONE counts as no phone service; if the
	 * manager is missing, phone service is assumed.
	 */
	private boolean hasPhoneService() {
		boolean hasService = true;
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if ((manager != null) && (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
			hasService = false;
		}
		return hasService;
	}

	/**
	 * The text comes from the service's now-playing title (unless it is the no_track text) plus a
	 * shareable URI, otherwise from describeItem on the playlist's current item, and finally from
	 * listening_to around the action bar title.
	 */
	private Intent buildShareIntent() {
		String title = "";
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if ((trackTitle != null) && (trackTitle.length() > 0)
					&& !trackTitle.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to, trackTitle);
			}

			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.hasShareableUri()) {
				if (title.length() > 0) {
					title += " ";
				}
				String path = item.getUri();
				title += path;
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {

			title = describeItem(playlist.getCurrentItem());
		}
		if (title.length() == 0) {
			title = getString(R.string.listening_to,
					ActionBarHelper.getTitle(this,
							themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, title);
		return shareIntent;
	}

	/**
	 * If the refresh item exists, the spinner is shown at once and the pending flag cleared;
	 * otherwise the flag is set so onCreateOptionsMenu shows it later.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		} else {
			progressShowing = true;
		}
	}

	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Clears both the visible spinner and the pending request, so a rebuilt menu does not show it
	 * again.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressShowing = false;
	}

	/**
	 * Acts only while the service plays this playlist. The title is written only when the view is
	 * not cached, and a position of -1 shows as 0:00. While playing, a position update is posted
	 * one second later through timeView, which must have been cached.
	 */
	final void refreshPlaybackState() {
		if ((audioService != null) && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int time = audioService.getPosition();
				if (time != -1) {
					setTimeText(TimeFormatter.format(time));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeView != null) {
						timeView.postDelayed(positionUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The manager reads the playlist from its static slot, so setPlaylist must come before
	 * startService.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43813.PlaylistManager.action.SAVE", null, this,
				com.mivorio.dev315366.app303239.Radio43813_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME",
				"Radio43813_playlist.json");
		Radio43813_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	void stopProgressTicker() {
		if (progressTicker != null) {
			progressTicker.stop();
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands the activity's playlist to the service and plays its current index, or 0 without
	 * a playlist. Prev and next go to the service when it plays this list and otherwise only move
	 * the local cursor and redraw. Shuffle toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS,
	 * then OFF again.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", playlist != null ? playlist
							.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
					startService(intent);

					Analytics.trackEvent("Radio", "Play", "Radio43813");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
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
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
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
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The current mode is read from preferences, not from the playlist; a stored name
				// that is not a RepeatMode makes valueOf throw.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", Context.MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));

				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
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

	/**
	 * The menu item id is the list row set in onCreateContextMenu, turned back into a playlist
	 * index with listOffset, and the group id picks the action. Groups 1 to 3 recheck their
	 * feature flag, 4 shares, 6 opens track info, 11 and 12 download with and without autoplay, 13
	 * cancels a download, 14 and 15 play, 16 to 18 pause, stop or rewind, and 19 deletes cached
	 * audio. Unknown groups and id -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean success = false;
		int position;
		int groupId;
		AudioItem listItem;
		int itemId = item.getItemId();
		if (itemId != -1) {
			position = listOffset + itemId;
			groupId = item.getGroupId();
			switch (groupId) {
			case 1:
				if (ringtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent intent;

					if (playlist != null) {
						listItem = playlist.getItem(position);
						if (listItem != null) {
							String title = describeItem(listItem);
							if (title.length() == 0) {
								title = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this,
												themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, title);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					listItem = playlist.getItem(position);
					if (listItem != null) {
						listItem.getTrackType().isLiveStream();
						// Dialog 3 does the loading: onPrepareDialog reads this item and starts
						// the matching info task.
						pendingTrackInfoItem = listItem;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					listItem = playlist.getItem(position);
					// Only downloadable items that are not live streams are fetched. The cache
					// service is called directly when bound; otherwise an intent carries the URI
					// and the autoplay choice.
					if ((listItem != null) && listItem.isDownloadable()
							&& !listItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.downloadAudio(listItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", listItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", true);
							startService(intent);
						}
						// Analytics
						Analytics.trackEvent("Radio", "Play", "Radio43813");
					}
				}
				break;
			case 12:
				if (playlist != null) {
					listItem = playlist.getItem(position);
					if ((listItem != null) && listItem.isDownloadable()
							&& !listItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.downloadAudio(listItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", listItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				if ((playlist != null) && (cacheService != null)) {
					listItem = playlist.getItem(position);
					if (listItem != null) {
						cacheService.cancelDownload(listItem.getUri());
					}
				}
				break;
			case 14:
				playTrack(position);
				// Analytics
				Analytics.trackEvent("Radio", "Play", "Radio43813");
				break;
			case 15:
				playTrack(position);
				// Analytics
				Analytics.trackEvent("Radio", "Play", "Radio43813");
				break;
			case 16:
				// Pause and stop act only when the row is the service's current track on this same
				// playlist; other rows are ignored.
				if ((audioService != null) && (playlist != null)
						&& playlist.matches(audioService.getPlaylist())
						&& (playlist.isCurrentIndex(position))) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 17:
				if ((audioService != null) && (playlist != null)
						&& playlist.matches(audioService.getPlaylist())
						&& (playlist.isCurrentIndex(position))) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 18:
				if ((audioService != null) && (playlist != null)) {
					boolean reset = false;
					// On the playing row the service rewinds and the cached progress is zeroed; on
					// any other row only the cached progress is zeroed, which needs the cache
					// service. The list is redrawn only if something was reset.
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.processRewindRequest();
						reset = true;
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(position), 0);
							reset = true;
						}
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(position), 0);
						reset = true;
					}
					if (reset) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					listItem = playlist.getItem(position);
					if (listItem != null) {
						if (cacheService != null) {
							cacheService.deleteAudio(listItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DELETE", null,
									this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", listItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			success = true;
		} else {
			success = super.onContextItemSelected(item);
		}
		return success;
	}

	/**
	 * Inflates the control stub, wires the buttons, applies the theme, restores saved state and
	 * then gets the playlist. If the manager is not busy, an expandable list is loaded through it
	 * and a plain list is built from the four resource arrays and shown. If the manager is already
	 * busy, its result arrives through the receiver registered in onStart.
	 */
	@SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
			View stubView = stub.inflate();
			if (stubView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView title = (TextView) stubView.findViewById(R.id.track_title);
				int markerColor;
				if (title != null) {
					try {
						// parseColor throws IllegalArgumentException for an unparsable string; the
						// catch leaves the default color.
						markerColor = android.graphics.Color.parseColor("#bebebe");
						title.setTextColor(markerColor);
					} catch (IllegalArgumentException iae) {
						// Leave color unchanged
					}
				}

			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		// Analytics
		Analytics.init(this);

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) 
		{
			ActionBarHelper.configure(actionBar, false, helper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Long-pressing a row now calls onCreateContextMenu with the row's position.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadScaledBitmap(backgroundImage, getResources(),
					R.drawable.radio43813_background_image);
		}

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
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

			progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsListRefresh = false;

		boolean loading = Radio43813_PlaylistManager.isLoading(this);
		if (!loading) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio43813_track_types,
					R.array.Radio43813_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The maximum age is 0 while a track-info dialog is showing or pending, otherwise
				// 86400000 ms, which is 24 hours.
				loadPlaylist((showingTrackInfo || (pendingTrackInfoItem != null)) ? 0
						: 86400000L);
			} else {
				playlist = new PlaylistBuilder(this)
						.setName("Radio43813/radio_playlist_303239_315366_43813")
						.addTracks(this, R.array.Radio43813_track_files,
								R.array.Radio43813_track_titles,
								R.array.Radio43813_track_descriptions,
								R.array.Radio43813_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(this.getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			// Only a fresh start recomputes expandability; after recreation the restored flags are
			// kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio43813_track_types,
						R.array.Radio43813_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio43813_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ReceiverHelper.register(this);
		// The current rotation is recorded when the activity is created.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotationValue = display.getRotation();
		}
	}

	/**
	 * Items use the raw row position as their id; onContextItemSelected adds listOffset again.
	 * Nothing is added for an invalid index, and the ringtone entry also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo movieInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = movieInfo.position + listOffset;

		if ((playlist != null) && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, movieInfo.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, movieInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, movieInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, movieInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, movieInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Managed dialogs are created once per id and then reused, so the contents are filled in
	 * onPrepareDialog. Dialog 2 shows track info around the inflated view, dialog 3 is an
	 * indeterminate progress dialog whose cancel listener handles stopping the load, and dialog 0
	 * comes from DialogHelper.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		ProgressDialog progressDialog;
		switch (id) {
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(
							android.R.string.ok,
							new ClearLoadingOnClickAlt(this))
							.setOnCancelListener(new ClearLoadingOnCancelAlt(this))
							.create();
			break;
		case 3:
			progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelLoadingOnCancelAlt(this));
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
	 * shareActionEnabled is never set, so the share item is removed here. The refresh item is kept
	 * only when needRefreshAction is set, and a spinner requested earlier is shown on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareActionEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				Intent shareIntent = buildShareIntent();
				shareActionProvider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		
		ActionBarHelper.addMenuItems(inflater, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressShowing) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running info task and drops references, including the background drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * The click index is the list position plus listOffset; negative indices are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);

			// Analytics
			Analytics.trackEvent("Radio", "Play", "Radio43813");
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean success = false;
		switch (id) {
		case R.id.stop:
			if (audioService != null) {
				this.startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			success = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so refreshList can restore it after the expanded
			// list arrives.
			saveListPosition();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio43813");
			Analytics.trackEvent("Radio", "Refresh", null);
			success = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			success = true;
			break;


		// The shuffle items leave success false, so they are also offered to ActionBarHelper and
		// then to the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// The repeat items count as handled only when a playlist exists.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				success = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				success = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				success = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			success = true;
			break;
		default:
			success = false;
			break;
		}
		if (!success) {
			// let ActionBarHelper handle stuff if we haven't handled it yet
			if (ActionBarHelper.handleMenuItem(this, item)) {
				success = true;
			} else {
				success = super.onOptionsItemSelected(item);
			}
		}
		return success;
	}

	/**
	 * The list position and player state are saved every time the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * For dialog 2 each field is filled in, and when a value is empty its heading, divider and
	 * text are hidden; an empty title shows the no-title text. For dialog 3 the matching info task
	 * starts: a remote task for live streams, an asset task for bundled assets and a loader for
	 * other URIs.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		String text;
		TextView textView;

		View artistHeading;
		View artistLine;
		View albumHeading;
		View albumLine;
		View yearHeading;
		View yearLine;
		View shoutcastHeading;
		View shoutcastLine;
		View descriptionHeading;
		View descriptionLine;

		ScrollView scrollView;

		if (id == 2) {
			if (showingTrackInfo && (trackInfoView != null)) {
				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if ((trackInfoTitle == null) || (trackInfoTitle.length() == 0)) {
						text = getString(R.string.track_has_no_title);
						textView.setText(text);
					} else {
						textView.setText(trackInfoTitle);
					}
				}
				artistHeading = (View) trackInfoView.findViewById(R.id.artist_heading);
				artistLine = (View) trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				albumHeading = (View) trackInfoView.findViewById(R.id.album_heading);
				albumLine = (View) trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				yearHeading = (View) trackInfoView.findViewById(R.id.year_heading);
				yearLine = (View) trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				shoutcastHeading = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
				shoutcastLine = (View) trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				descriptionHeading = (View) trackInfoView.findViewById(R.id.description_heading);
				descriptionLine = (View) trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the text has been laid out.
							scrollView.post(new ScrollToPositionRunnableAlt(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				// A live stream's metadata is fetched from its URI by RemoteInfoTask.
				if (item.getTrackType().isLiveStream()) {
					pendingTrackInfoItem = item;
					TrackMetadataCallback callback = new TrackMetadataCallback(this, item);
					RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
					infoTask = remoteTask;
					remoteTask.execute(new String[] { item.getUri() });
			     } else {
					pendingTrackInfoItem = item;
					TrackInfoCallbackAlt43813 callback = new TrackInfoCallbackAlt43813(this,item);
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						infoTask = assetTask;
						
						AssetFileDescriptor fd = null;
						try {
							String path = item.getUri();
							String dir = (playlist != null) ? playlist.getFolder() : null;
							// Asset paths are resolved relative to the playlist folder when one is
							// set. Without a playlist, the path is used as is.
							if (dir != null && !"".equals(dir)) {
								path = dir + "/" + path;
							}
							fd = getAssets().openFd(path);
							assetTask.execute(new AssetFileDescriptor[] { fd });
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								Runnable run = new TrackInfoFallbackAlt(this, item);
								handler.post(run);
							}
						}
					} else {
						TrackInfoLoader loader = new TrackInfoLoader(callback);
						infoTask = loader;
						loader.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// Without an item, an error toast is posted and the failure is sent to analytics.
				if (handler != null) {
					Runnable run = new UnableToGetTrackInfoToastAlt43813(this);
					handler.post(run);
				}
				Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogHelper.prepareDialog(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only for expandable playlists: an EXPANDED status is expanded again, a SAVED one reloaded
	 * with a 24-hour age limit, and other statuses do nothing.
	 */
	@Override protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityTracker.onRestart();

			PlaylistStatus status = Radio43813_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * List scroll state saved in onSaveInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable listState;

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			this.getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys match the ones onCreate and onRestoreInstanceState read back; the track-info scroll
	 * is captured only while that dialog is open.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = this.getListView().onSaveInstanceState(); 
		outState.putParcelable("listState", listState);

		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressShowing);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds unless already bound or binding, and registers each receiver only if it is null, so a
	 * second onStart before onStop registers nothing twice. refreshPlaybackState has an effect
	 * only if the service is already connected.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		sourceType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev315366.app303239.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
			// BIND_AUTO_CREATE starts the service if it is not running.
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio43813$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio43813$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app303239.Radio43813.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43813.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43813.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43813.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43813.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio43813$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		refreshPlaybackState();

		Analytics.startSession(this, "Radio");
	}

	/**
	 * An expandable playlist is saved unless the manager is already saving. The service is unbound
	 * and all three receivers from onStart are unregistered and nulled, so the next onStart
	 * registers fresh ones. The cached views are dropped so they are found again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Radio43813_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;

		hideProgress();

		ActivityTracker.onStop(this);

		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
