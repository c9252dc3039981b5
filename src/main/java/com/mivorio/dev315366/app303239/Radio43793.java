/*
 * Shows a radio playlist as a list with play, pause and stop controls, per-track context actions,
 * sharing and a track-info dialog. When the playlist is expandable, it comes from the playlist
 * manager service through load and expand requests whose results come back to
 * PlaylistManagerReceiver; otherwise it is built directly from resource arrays. Playback goes
 * through the bound AudioService: buttons and list taps send action intents, and
 * AudioServiceReceiver feeds state back through setTrackTitle, setTimeText, updatePlayPause and
 * updateProgress. onStart binds the service and registers the receivers, and onStop undoes both,
 * so broadcasts reach the activity only between those calls.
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

public class Radio43793 extends SherlockListActivity
		implements View.OnClickListener {
	
	private static boolean sRestoreFlag = true;

	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * A value of -1 means the theme has not been resolved yet; onCreate fills it in from
	 * ActionBarHelper.
	 */
	int themeId = -1;

	private PlayerType playerType = PlayerType.STREAM;

	private Toast toast = null;

	/**
	 * Null until the playback service is connected and set back to null in onDestroy, so every use
	 * checks for null.
	 */
	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Set while a bindService call is outstanding so onStart does not bind twice; onStop resets it
	 * together with serviceBound.
	 */
	private boolean bindPending = false;

	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	boolean timeHidden = false;

	/**
	 * The playlist shown in the list. It can differ from the service's playlist, and matches()
	 * decides whether playback is on this screen.
	 */
	Playlist playlist;
	CacheSyncTask listTask;

	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;

	private boolean shareMenuEnabled = false;

	/**
	 * List scroll state taken from the saved bundle, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	/**
	 * Added to list row positions to get playlist indices in the click and context-menu handlers.
	 */
	private int listOffset;

	/**
	 * Track-info dialog state is kept in fields so onSaveInstanceState can carry it across
	 * recreation and onPrepareDialog can rebuild the dialog.
	 */
	int trackInfoScrollY;
	AudioItem trackInfoItem;
	boolean showingTrackInfo;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;	
	String trackInfoShoutcast;
	String trackInfoDescription;
	TrackInfoTask trackInfoTask;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	SeekBar seekBar;
	TextView timeCurrentView;

	private final Handler handler = new Handler();
	private ImageView backgroundImage;
	ProgressTimer progressTimer;

	/**
	 * Posted one second ahead by updateProgress while the service is playing.
	 */
	Runnable progressRunnable;

	private int rotation = -1;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;

	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshItem;
	/**
	 * Records a spinner request made before the refresh menu item existed, so onCreateOptionsMenu
	 * can apply it later.
	 */
	private boolean startProgressWhenReady;

	private boolean playlistExpandable;
	private Radio43793$PlaylistManagerReceiver playlistReceiver;
	private Radio43793$SetRingtoneReceiver ringtoneReceiver;
	private Radio43793$AudioServiceReceiver audioServiceReceiver;

	private ServiceConnection playbackConnection =
		new PlaybackServiceConnectionAlt(this);

	private ServiceConnection cacheConnection =
		new CacheServiceConnectionAlt(this);

	private TextView trackTitleView;

	/**
	 * The last text passed to setTrackTitle. The receivers compare it with the no-track string,
	 * and it is saved across recreation.
	 */
	String statusText;

	private CacheSyncTask playlistLoadTask;

	/**
	 * Builds the share text for an item: the title, then the available album, artist and year in
	 * parentheses, then the uri if it is shareable. An untitled item uses only its uri, or empty
	 * text. For example, title "Song", no album, artist "A" and year "1999" gives "Song (A,
	 * 1999)". A null item still yields the listening_to string around empty text.
	 */
	private String describeItem(AudioItem item) {
		String desc;
		if (item != null) {
			desc = item.getTitle();
			if (desc == null || desc.length() <= 0) {
				desc = item.getUri();
				if (desc != null && desc.length() > 0)
					desc = item.getUri();
				else
					desc = "";
			} else {
				String album = item.getAlbum();
				boolean hasAlbum = (album != null && album.length() > 0);
				String artist = item.getArtist();
				boolean hasArtist = (artist != null && artist.length() > 0);
				String year = item.getYear();
				boolean hasYear = (year != null && year.length() > 0);
				if (hasAlbum || hasArtist || hasYear) {
					desc = desc + " (";
					if (hasAlbum) {
						desc = desc + album;
						if (hasArtist)
							desc = desc + ", " + artist;
						if (hasYear)
							desc = desc + ", " + year;
					} else if (hasArtist) {
						desc = desc + artist;
						if (hasYear)
							desc = desc + ", " + year;
					} else if (hasYear) {
						desc = desc + year;
					}
					desc = desc + ")";
				}
				// The shareable uri is separated from the preceding text by one space.
				if (item.hasShareableUri()) {
					if (desc.length() > 0)
						desc = desc + " ";
					desc = desc + item.getUri();
				}
			}
		} else {
			desc = "";
		}
		return getString(R.string.listening_to, desc);
	}

	/**
	 * Starts SetRingtoneService for the item at a playlist position with a RingtoneManager type.
	 * It first checks for mounted external storage, a playlist, a valid index and a track that is
	 * not a live stream. Each failed check shows a long toast instead. typeName is reached only on
	 * the two failure paths that name the type, and it throws for unknown types.
	 */
	private void setSound(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(position) ?
						playlist.getItem(position) : null;
				if (item != null) {
					if (!item.getTrackType().isLiveStream()) {
						// Only the ringtone type needs a phone radio; notification and alarm
						// sounds skip the telephony check.
						if (canSetRingtone() || type != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								typeName(type)), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					typeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAge in milliseconds.
	 * The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void requestPlaylistLoad(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43793.PlaylistManager.action.LOAD",
				null, this, Radio43793_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME",
				"Radio43793_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the PlaylistAdapter on the first call and swaps the current playlist into it on
	 * later calls. It then restores the scroll position stored by savePreferences, defaulting to
	 * row 0 at offset 0.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio43793));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Starts track 0 only when the service is idle, or stopped on a playlist that does not
			// match this one. syncPending is then cleared, so this runs at most once per request.
			if (syncPending && playlist != null && audioService != null) {
				boolean playlistValid = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !playlistValid)) {
					playTrack(0);
				}
				syncPending = false;
			}
		}		
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist so they stay in
	 * step. It then stores the mode name under PLAYLIST_MODE in the shared AudioActivity
	 * preferences. A null or empty message shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(playlistMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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
	 * The stored REPEAT_MODE name is what a click on the repeat box reads to choose the next mode,
	 * so it must be written here as well as applied to the service and playlist.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Reuses one Toast instance, so rapid messages replace each other's text instead of queuing
	 * separate toasts.
	 */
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

	/**
	 * The pause button shows only when the service is playing and is on this screen's playlist;
	 * otherwise the play button shows. Both buttons are looked up lazily because their references
	 * can be null.
	 */
	void updatePlayPause(boolean isPlaying) {
		boolean isPlayingHere = isPlaying && isPlayingHere();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingHere)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingHere)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	// True when the track at this uri has a cached file on disk.
	boolean isCachedLocally(String uri) {
		// Returns false without touching the file system when the cache service is not bound or
		// the uri is null or empty.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Selects the index, hands the playlist to the service and sends its play action with
	 * TRACK_INDEX. The list adapter must already exist, because the item is read from it. If the
	 * service is not bound yet, this also binds it; otherwise the progress display updates at
	 * once.
	 */
	void playTrack(int index) {
		if (playlist != null)
			playlist.setCurrentIndex(index);
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", index);
				startService(intent);
				// Clearing the cached title view makes the next updateProgress set the title again
				// from the service's now-playing text.
				trackTitleView = null;
				if (!serviceBound) {
					bindPending = true;
					bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateProgress();
				}
			}
		}
	}

	// Carries the track selection over from the service's playlist when it
	// shows the same tracks, then hands the playlist to the service.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// When the service's playlist is the activity's current one, the selection is left
				// alone. When it is neither that one nor a match for newPlaylist, the method
				// returns and the service keeps its own playlist.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's index is kept if it still points at the service's current
					// item. Otherwise newPlaylist is searched for that item, then for its uri,
					// giving -1 if neither is found. For example, service index 3 with a different
					// current item that sits at position 5 in newPlaylist selects 5.
					int playlistIndex = servicePlaylist.getCurrentIndex();
					if (playlistIndex == -1 || !AudioItem.isSameItem(
							servicePlaylist.getItem(playlistIndex), audioService.getCurrentItem())) {
						AudioItem itemPlayingFromService = audioService.getCurrentItem();
						if (itemPlayingFromService != null) {
							playlistIndex = newPlaylist.indexOf(itemPlayingFromService);
							if (playlistIndex == -1) {
								playlistIndex = newPlaylist.indexOfUri(itemPlayingFromService.getUri());
							}
						} else {
							playlistIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(playlistIndex)) {
						newPlaylist.setCurrentIndex(playlistIndex);
					}
				}
				// The service's playback state is copied onto the new playlist whenever the
				// service has a playlist.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	private String typeName(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * statusText is updated even when the title view cannot be found, so the text is still saved
	 * and compared.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Builds an empty named playlist with the current shuffle mode and repeat OFF, and publishes
	 * it as the manager's current playlist. It then asks the manager to fill it from the four
	 * track resource arrays and save it, showing the spinner until PLAYLIST_EXPANDED or ERROR
	 * arrives. If the build fails, it shows a toast and redisplays the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43793.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio43793_PlaylistManager.class);
		Playlist p = new PlaylistBuilder(this)
				.setName("Radio43793/radio_playlist_303239_315366_43793")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(currentPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (p != null) {
			Radio43793_PlaylistManager.setCurrentPlaylist(p);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio43793_track_files);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio43793_track_titles);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio43793_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio43793_track_types);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME",
					"Radio43793_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshing();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
					.show();
			refreshList(getListView());
		}
	}

	/**
	 * The mode comes from the activity's playlist first, then from the service, and is SEQUENTIAL
	 * when neither exists.
	 */
	final PlaylistMode currentPlaylistMode() {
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
	 * Stores the first visible row and its top offset in pixels, so refreshList can restore the
	 * scroll; for example, row 4 scrolled 12 px up stores listIndex 4 and listTop -12. With a
	 * playlist, it also stores the player state name and the current index.
	 */
	private void savePreferences() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : ((int) v.getTop());
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState",
							playlist.getPlayerState().name());
					editor.putInt("currentTrack",
							playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingHere() {
		if (audioService != null && playlist != null)
			return playlist.matches(audioService.getPlaylist());
		else
			return false;
	}

	/**
	 * Returns true when there is no TelephonyManager or when the phone type is anything other than
	 * PHONE_TYPE_NONE.
	 */
	private boolean canSetRingtone() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Prefers the service's now-playing text, skipping the no-track string, and adds the shareable
	 * uri of its current item. Without a current service track, it describes the playlist's
	 * selected item. If the result is still empty, it falls back to the activity's title.
	 */
	private Intent createShareIntent() {
		String description = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String info = audioService.getNowPlayingText();
			if (info != null && info.length() > 0 &&
					!info.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, info);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasShareableUri()) {
				if (description.length() > 0)
					description = description + " ";
				description = description + item.getUri();
			}
		} else if (playlist != null) {
			int index = playlist.getCurrentIndex();
			if (index != -1)
				description = describeItem(playlist.getCurrentItem());
		}
		if (description.length() == 0) {
			description =
				getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, description);
		return intent;
	}

	/**
	 * If the refresh item does not exist yet, the request is remembered in startProgressWhenReady
	 * for onCreateOptionsMenu.
	 */
	private void showRefreshing() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	final void hideRefreshing() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
		startProgressWhenReady = false;
	}

	/**
	 * Acts only when the service is on this playlist. A position of -1 is shown as 0:00. While the
	 * service plays, progressRunnable is posted 1000 ms ahead on the time view. The title is taken
	 * from the service only when the title view reference has been cleared.
	 */
	final void updateProgress() {
		if (audioService != null && isPlayingHere()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int time = audioService.getPosition();
				String timeText;
				if (time != -1) {
					timeText = TimeFormatter.format(time);
				} else {
					timeText = "0:00";
				}
				setTimeText(timeText);
				if (audioService.isPlaying() && timeCurrentView != null)
					timeCurrentView.postDelayed(progressRunnable, 1000);
			} else {
				setTimeText("0:00");
			}
			updatePlayPause(audioService.isPlaying());
		}
	}

	/**
	 * Publishes this playlist as the manager's current playlist before starting the save, so that
	 * this object is the one written to the JSON file.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43793.PlaylistManager.action.SAVE",
				null, this, Radio43793_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME",
				"Radio43793_playlist.json");
		Radio43793_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			// Play re-sends the playlist to the service and asks for the current index, or index 0
			// without a playlist.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
					startService(intent);
					Analytics.trackEvent("Radio", "Play", "Radio43793");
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
				// If the service is on this playlist it changes track. Otherwise only the local
				// selection moves and the list redraws.
				if (isPlayingHere()) {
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
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingHere()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE,
							"Shuffle is on.");
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							"Shuffle is off.");
			} else if (viewId == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS, OFF, using the stored name with OFF as the
				// default. A stored name that is not a RepeatMode makes valueOf throw.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev315366.app303239.AudioActivity", Context.MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

	/**
	 * The item id carries the list row position set in onCreateContextMenu, and the group id picks
	 * the action. listOffset turns the row into a playlist index. Items without an id, and unknown
	 * groups, go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean consumed;
		int index = item.getItemId();
		if (index != -1) {
			consumed = true;
			switch (item.getGroupId()) {
			case 1:
				// The enable flags are checked again here, so a disabled action does nothing even
				// if its item was selected.
				if (ringtoneEnabled)
					setSound(index + listOffset, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationEnabled)
					setSound(index + listOffset, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmEnabled)
					setSound(index + listOffset, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem playlistItem = playlist.getItem(index + listOffset);
						if (playlistItem != null) {
							String d = describeItem(playlistItem);
							if (d.length() == 0) {
								d = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, themeId));
							}
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, d);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
					if (intent != null)
						startActivity(intent);
				}
				break;
			// Stores the item and shows dialog 3; onPrepareDialog then starts the task that
			// fetches its info.
			case 6:
				if (playlist != null) {
					AudioItem playlistItem = playlist.getItem(index + listOffset);
					if (playlistItem != null) {
						trackInfoItem = playlistItem;
						showDialog(3);
					}
				}
				break;
			// Groups 11 and 12 download a non-live track with autoplay on or off, through the
			// bound cache service or else through a DOWNLOAD intent.
			case 11:
				if (playlist != null) {
					AudioItem playlistItem = playlist.getItem(index + listOffset);
					if (playlistItem != null && playlistItem.isDownloadable()) {
						if (!playlistItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadAudio(
										playlistItem.getUri(), false, true);
							} else {
								Intent intent = new Intent(
										"com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI",
										playlistItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY",
										true);
								startService(intent);
							}
							Analytics.trackEvent("Radio", "Play", "Radio43793");
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem playlistItem = playlist.getItem(index + listOffset);
					if (playlistItem != null && playlistItem.isDownloadable()) {
						if (!playlistItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadAudio(
										playlistItem.getUri(), false, false);
							} else {
								Intent intent = new Intent(
										"com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI",
										playlistItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}
				}
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem playlistItem = playlist.getItem(index + listOffset);
					if (playlistItem != null)
						audioCacheService.cancelDownload(playlistItem.getUri());
				}
				break;
			case 14:
				playTrack(index + listOffset);
				Analytics.trackEvent("Radio", "Play", "Radio43793");
				break;
			case 15:
				playTrack(index + listOffset);
				Analytics.trackEvent("Radio", "Play", "Radio43793");
				break;
			// Pause and stop act only when this row is the service's current track on this
			// playlist.
			case 16:
				if (audioService != null && playlist != null) {
					boolean playingCurrentTrack =
							playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(index + listOffset);
					if (playingCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean playingCurrentTrack =
							playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(index + listOffset);
					if (playingCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// For the playing track, the service rewinds it and cached progress is set to 0. For
			// any other row, only cached progress is reset, which needs the cache service. The
			// list redraws only if something was done.
			case 18:
				if (audioService != null && playlist != null) {
					boolean handled = false;
					boolean playingCurrentTrack =
							playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(index + listOffset);
					if (playingCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.processRewindRequest();
						handled = true;
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index + listOffset), 0);
						}
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index + listOffset), 0);
							handled = true;
						}
					}
					if (handled) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			// Deletes the cached audio directly when the cache service is bound, otherwise through
			// a DELETE intent.
			case 19:
				if (playlist != null) {
					AudioItem playlistItem = playlist.getItem(index + listOffset);
					if (playlistItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteAudio(playlistItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI",
									playlistItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				consumed = super.onContextItemSelected(item);
				break;
			}
		} else {
			consumed = super.onContextItemSelected(item);
		}
		return consumed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls layout is inflated into the stub; if inflation returns no view the stub is
		// hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) view.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						textView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default color.
					}
				}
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
		Analytics.init(this);
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.configure(ab, false, themeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, ab, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadScaledBitmap(backgroundImage,
					getResources(), R.drawable.radio43793_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}
		// restoreFlag is true when the saved state had a track-info request pending or the dialog
		// showing.
		boolean restoreFlag = false;
		if (savedInstanceState != null) {
			boolean showingFromState = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = showingFromState;
			AudioItem itemFromState = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoItem = itemFromState;
			restoreFlag = itemFromState != null ? true : showingFromState;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		syncPending = false;
		// If the manager is not already busy, an expandable playlist is loaded with a maxAge of
		// 24*60*60*1000 = 86,400,000 ms, or 0 when track info is being restored. A non-expandable
		// playlist is built straight from the resource arrays and shown.
		if (!Radio43793_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio43793_track_types, R.array.Radio43793_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge;
				if (!showingTrackInfo && !restoreFlag) {
					maxAge = 24*60*60*1000L;
				} else {
					maxAge = 0L;
				}
				requestPlaylistLoad(maxAge);
			} else {
				PlaylistBuilder builder = new PlaylistBuilder(this)
					.setName("Radio43793/radio_playlist_303239_315366_43793")
					.addTracks(this, R.array.Radio43793_track_files,
							R.array.Radio43793_track_titles,
							R.array.Radio43793_track_descriptions,
							R.array.Radio43793_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlaylistMode(currentPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName());
				playlist = builder.build();
				refreshList(listView);
			}
		} else {
			// While the manager is busy, its result reaches the activity later through the
			// receiver. On a fresh start the expandable flag is recomputed here instead of coming
			// from the saved bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio43793_track_types, R.array.Radio43793_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio43793_PlaylistManager.isExpanding(this)) {
				showRefreshing();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		AppInitializer.init(this);
		// The display rotation is recorded.
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * The menu item id is the raw adapter position; listOffset is added only for the lookup here
	 * and added again in onContextItemSelected. Items are added only for a valid index, and the
	 * ringtone item also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo =
				(AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = adapterMenuInfo.position;
		position += listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem playlistItem = playlist.getItem(position);
			if (playlistItem != null) {
				menu.setHeaderTitle(playlistItem.getTitle());
				menu.add(6, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && canSetRingtone()) {
				menu.add(1, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 2 keeps its inflated view in trackInfoView for onPrepareDialog. Dialog 3 is a
	 * progress dialog whose cancel listener handles the pending info request.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			return DialogHelper.createDialog(this);
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new ResetFlagOnClickListener(this))
					.setOnCancelListener(new ResetFlagOnCancelListener(this))
					.create();
		case 3:
			ProgressDialog dlg =
				new ProgressDialog(this);
			dlg.setMessage(getString(R.string.getting_track_info));
			dlg.setIndeterminate(true);
			dlg.setOnCancelListener(new CancelSyncOnCancelListener(this));
			return dlg;
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)
						item.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		// The refresh item is kept only for expandable playlists, and a spinner request made
		// before the menu existed is applied now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshing();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track-info task, drops the service reference and releases the background
	 * drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v,
			int position, long id) {
		// A negative index after adding listOffset is ignored.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio43793");
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			savePreferences();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio43793");
			Analytics.trackEvent("Radio", "Refresh", null);
			handled = true;
			break;
		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			handled = true;
			break;
		// The shuffle items return false, so ActionBarHelper and the superclass still see them.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		// The repeat items need a playlist; without one they fall through to the other handlers.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		return handled ||
				ActionBarHelper.handleMenuItem(this, item) ||
				super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// The scroll position and current track are saved on every pause.
		savePreferences();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 fills the title with a placeholder when it is empty. For each other field, the
		// heading, line and text are shown together, or all hidden when the value is null or
		// empty.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)
						trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null &&
							trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)
						trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null &&
						trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)
						trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null &&
						trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)
						trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null &&
						trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)
						trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null &&
						trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)
						trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null &&
						trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)
								trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the dialog has laid out its
							// text.
							scrollView.post(new Runnable() {
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 picks the info task by source. A live stream uses RemoteInfoTask on the
			// uri, an asset uses AssetInfoTask on an asset file descriptor, and anything else uses
			// TrackInfoLoader on the uri.
			AudioItem itemToPrepare = trackInfoItem;
			if (itemToPrepare != null) {
				if (itemToPrepare.getTrackType().isLiveStream()) {
					trackInfoItem = itemToPrepare;
					TrackInfoCallbackAlt callback = new TrackInfoCallbackAlt(
							this, itemToPrepare);
					RemoteInfoTask task = new RemoteInfoTask(callback);
					trackInfoTask = task;
					task.execute(itemToPrepare.getUri());
				} else {
					trackInfoItem = itemToPrepare;
					RadioMetadataCallback callback = new RadioMetadataCallback(
							this, itemToPrepare);
					if (itemToPrepare.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try {
							String uri = itemToPrepare.getUri();
							String assetFolder = playlist != null ? playlist.getFolder() : null;
							// A non-empty playlist folder is prefixed to the asset path; folder
							// "radio" and uri "a.mp3" give "radio/a.mp3".
							if (assetFolder != null && !"".equals(assetFolder))
								uri = assetFolder + "/" + uri;
							task.execute(getAssets().openFd(uri));
						} catch (IOException e) {
							// When the asset cannot be opened, the task and item are cleared and
							// an error runnable is posted.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null)
								handler.post(new TrackInfoErrorRunnable2(this, itemToPrepare));
						}
					} else {
						TrackInfoLoader task = new TrackInfoLoader(callback);
						trackInfoTask = task;
						task.execute(itemToPrepare.getUri());
					}
				}
			} else {
				// With no item to look up, an error runnable is posted and the failure is sent to
				// analytics.
				if (handler != null)
					handler.post(new UnableToGetTrackInfoRunnable(this));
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

	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists, the manager's stored status decides what happens: EXPANDED
		// expands again and SAVED reloads with a one-day maxAge; other statuses do nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio43793_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long interval = 24*60*60*1000L;
				requestPlaylistLoad(interval);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, when the list view exists, and applied there.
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
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The scroll Y is read from the dialog only while it is showing; otherwise the bundle does
		// not get the TrackInfoScrollY key.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * When true, refreshList starts track 0 once if the service is idle, or stopped on a playlist
	 * that does not match; onCreate resets it to false.
	 */
	boolean syncPending;

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		// Binds only when neither bound nor already binding.
		if (!serviceBound && !bindPending) {
			bindPending = true;
			Intent intent = new Intent("com.mivorio.dev315366.app303239.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
			bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only while its field is null, which pairs with onStop
		// unregistering it and setting the field back to null.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio43793$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio43793$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev315366.app303239.Radio43793.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43793.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43793.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43793.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43793.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio43793$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
		updateProgress();
		Analytics.startSession(this, "Radio");
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			// The playlist is saved unless the manager is already saving or expanding it.
			if (!Radio43793_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}
		if (serviceBound) {
			unbindService(playbackConnection);
			serviceBound = false;
			bindPending = false;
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
		// The cached title view and seek bar are cleared so they are looked up again after a
		// restart.
		trackTitleView = null;
		seekBar = null;
		hideRefreshing();
		ActivityTracker.onStop(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	{ // Initializer
		// The progress timer and the progress runnable are created for each instance before
		// onCreate runs, so the receivers can use progressTimer whenever it is non-null.
		progressTimer =
				new ProgressTimer(
				new ControlsBlinkRunnableAlt(this));
		progressRunnable =
				new ProgressUpdateRunnableAlt(this);
	}
}
