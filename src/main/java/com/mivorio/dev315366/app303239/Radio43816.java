/*
 * Shows a radio playlist in a list with play, pause and stop controls, and drives AudioService
 * through start-service intents and a bound connection. The playlist is either built straight from
 * resource arrays or, when those can expand, loaded or expanded by Radio43816_PlaylistManager. The
 * manager hands the playlist back through a static slot and a broadcast. onStart binds the service
 * and registers three receivers that write into the package-visible fields (playlist, seekBar,
 * progressTimer, statusText), and onStop undoes both. Most UI updates are gated by
 * isPlaybackActive(), which holds only when the service's playlist matches this one. Track details
 * go through a progress dialog whose preparation starts a lookup task, then an info dialog that
 * shows the fetched fields.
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

@SuppressWarnings("deprecation")
public class Radio43816 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Shared by all instances; used only to pick the action bar style for the "list" screen.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * Created with the activity, so posted runnables run on the thread that built it. It is used
	 * for the error toasts that follow a failed track-info lookup.
	 */
	private final Handler handler = new Handler();

	@SuppressWarnings("unused")
	private boolean retainingInstance;

	@SuppressWarnings("unused")
	private static boolean enabled = true;


	/**
	 * Null until it is built in onCreate or delivered by the playlist manager receiver, which
	 * replaces it outright.
	 */
	Playlist playlist;

	/**
	 * Decides whether the playlist goes through the manager (load, expand, save on stop, status
	 * check on restart) or is built directly from resources.
	 */
	private boolean playlistIsExpandable;

	/**
	 * Set only while the options menu holds the refresh item. While it is null,
	 * showRefreshProgress only records a deferred request.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the menu existed. onCreateOptionsMenu applies it, and
	 * it survives recreation through the saved state.
	 */
	private boolean startProgressWhenActionReady;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item; it is true for expandable playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * These switches are fixed at construction. With these values, the share item is the only one
	 * of the four optional context items that is added, and no share action provider is used.
	 */
	private boolean ringtoneMenuEnabled = false;

	private boolean notificationMenuEnabled = false;

	private boolean alarmMenuEnabled = false;

	private boolean shareMenuEnabled = true;

	private boolean shareActionEnabled = false;

	boolean timeHidden = false;

	/**
	 * Added to adapter positions to turn them into playlist indices, both in the context menu and
	 * for list clicks.
	 */
	private int listOffset;


	/**
	 * -1 means not resolved yet; onCreate fills it in from ActionBarHelper.
	 */
	int themeId = -1;

	private ImageView backgroundImage;


	@SuppressWarnings("unused")
	private PlayerType playerType = PlayerType.STREAM;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	
	/**
	 * Looked up lazily and cleared in onStop, so it is null while the activity is stopped.
	 */
	SeekBar seekBar;
	ProgressTimer progressTimer = new ProgressTimer(new ProgressTimerListener(this));
	TextView timeCurrentView;

	/**
	 * Posted by updatePlaybackUi one second ahead while the service plays.
	 */
	Runnable updateTimeRunnable = new UpdateTimeRunnable(this);
	
	// Last text shown in the track title view
	String statusText;

	/**
	 * One Toast is reused, so quick repeated taps replace its text instead of queueing separate
	 * toasts.
	 */
	private Toast toast = null;

	/**
	 * Null while no service is available and again after onDestroy. Code that reaches the service
	 * checks it first or goes through isPlaybackActive().
	 */
	AudioService audioService;

	boolean cacheServiceBound;

	/**
	 * Track info state. showingTrackInfo marks the info dialog as open, the trackInfo strings are
	 * its contents, and audioItemForInfo is the item being looked up. All of them are saved in
	 * onSaveInstanceState and read back in onCreate.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem audioItemForInfo;
	int trackInfoScrollY;
	/**
	 * Content view of the info dialog, kept so that onPrepareDialog and onSaveInstanceState can
	 * reach its children.
	 */
	private View trackInfoView;
	/**
	 * The running lookup task, kept so onDestroy can cancel it.
	 */
	TrackInfoTask infoTask;
	
	/**
	 * When set, the next updateListView call that finds both a playlist and a service may start
	 * track 0. onCreate resets it.
	 */
	boolean pendingListUpdate;
	
	/**
	 * List scroll state, captured in onSaveInstanceState and applied once in onResume.
	 */
	private Parcelable listState;

	/**
	 * serviceBound marks a completed binding and bindRequested marks one that has been asked for.
	 * Together they keep onStart and playTrack from binding twice while a bind is pending.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	AudioCacheService audioCacheService;

	PendingAction playlistLoadTask;

	/**
	 * The single connection used by both bindService calls and by unbindService in onStop.
	 */
	private ServiceConnection audioConnection = new PlayerConnection43816(this);

	@SuppressWarnings("unused")
	private ServiceConnection cacheConnection = new CacheConnection43816(this);

	private Radio43816$AudioServiceReceiver audioServiceReceiver;

	private BackgroundTask backgroundTask; 

	private Radio43816$SetRingtoneReceiver ringtoneReceiver;
	private Radio43816$PlaylistManagerReceiver playlistManagerReceiver;

	@SuppressWarnings("unused")
	private int displayRotation = -1;

	/**
	 * Formats an item as "title (artist, album, year)", leaving out missing parts, appends a
	 * shareable URI, and wraps the result in the listening_to string. Example: title "Song", no
	 * artist, album "Live" and year "1999" give "Song (Live, 1999)", while a title alone gives
	 * "Song". An item without a title falls back to its URI. A null item yields listening_to with
	 * an empty argument.
	 */
	private String getNowPlayingText(AudioItem nowPlayingItem) {
		String songInfo = "";

		String title = null;
		if (nowPlayingItem != null) {
			title = nowPlayingItem.getTitle();
			if (title != null && title.length() > 0) {
				String artist = nowPlayingItem.getArtist();
				String album = nowPlayingItem.getAlbum();
				String year = nowPlayingItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					songInfo = title + " (";
					if (hasArtist) {
						songInfo += artist;
						if (hasAlbum) {
							songInfo += ", " + album;
						}
						if (hasYear) {
							songInfo += ", " + year;
						}
					} else if (hasAlbum) {
						// No artist
						songInfo += album;
						if (hasYear) {
							songInfo += ", " + year;
						}
					} else {
						// No artist or album, only the year
						songInfo += year;
					}
					songInfo += ")";
				} else {
					// No other data -- just show title
					songInfo = title;
				}
				// add shoutcast
				if (nowPlayingItem.hasShareableUri()) {
					// A space separates the URI from any text already built.
					if (songInfo.length() > 0) {
						songInfo += " ";
					}
					songInfo += nowPlayingItem.getUri();
				}
			} else {
				title = nowPlayingItem.getUri();
				if (title != null && title.length() > 0) {
					songInfo = nowPlayingItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, songInfo);
	}

	/**
	 * Checks run in order, and the first failure ends in a long toast: no mounted external
	 * storage, no playlist, an invalid index, a live stream, or a ringtone request on a device
	 * without telephony. Otherwise SetRingtoneService is started with the item, the playlist
	 * folder and the RingtoneManager type, and its outcome arrives as a broadcast to the ringtone
	 * receiver. type must be one of the three RingtoneManager types, since getRingtoneTypeName
	 * throws for any other on the failure paths.
	 */
	private void setAsRingtone(int index, int type) {
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			if (playlist != null) {
				AudioItem selectedItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (selectedItem != null) {
					if (selectedItem.getTrackType().isLiveStream()) {
						String msg = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else if (!isTelephonyAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent setRingtone = new Intent(this, SetRingtoneService.class);
						setRingtone.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_ITEM", selectedItem);
						setRingtone.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtone.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setRingtone);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
	    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String msg = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to read the saved JSON playlist, passing the age limit through
	 * unchanged. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and
	 * the latter starts an expansion. onCreate passes one day, or 0 while track info is involved,
	 * and onRestart passes one day.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43816.PlaylistManager.action.LOAD", null, this, Radio43816_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43816_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and otherwise swaps in the current playlist, so the
	 * PlaylistAdapter cast relies on the adapter having been set here. The scroll position is then
	 * restored from the activity preferences written by savePlaybackState. The restore uses the
	 * activity's own list view; the argument only has to be non-null.
	 */
	void updateListView(ListView list) { 
		if (list != null) {
	    	// Create new adapter if there's none; update adapter with current playlist if adapter exists 
	    	if (getListAdapter() == null) {
	    		setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43816));
	    	} else {
	    		PlaylistAdapter currentAdapter = (PlaylistAdapter)getListAdapter();
	    		if (currentAdapter != null) {
	    			currentAdapter.setPlaylist(playlist);
	    		}
	    	}
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				// These are the saved first visible row and its pixel offset. With nothing saved,
				// the list goes to the top (0, 0).
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (pendingListUpdate && playlist != null && audioService != null) {
				boolean playlistIsCurrent = playlist.matches(audioService.getPlaylist());
				// Track 0 is started when the service is idle, or when it is stopped
				// on a different playlist.
				if (audioService.isIdle() || (audioService.isStopped() && !playlistIsCurrent)) {
					playTrack(0);
				}
				// Cleared only once a playlist and a service both exist, so a pending start waits
				// until then.
				pendingListUpdate = false;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist separately, since
	 * they need not be the same object. It then stores the mode name under PLAYLIST_MODE, which
	 * getPlaylistMode falls back to when neither playlist exists. commit() writes synchronously. A
	 * null or empty toastText shows no toast.
	 */
	private void setPlaylistMode(final PlaylistMode mode, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity",
				Context.MODE_PRIVATE); 
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
	    	showToast(toastText);
		}
	}

	/**
	 * Same pattern for repeat: both the service and the activity playlist are updated, and the
	 * name is stored under REPEAT_MODE. The repeat button reads that stored name back to find the
	 * next mode.
	 */
	private void setRepeatMode(final RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity",
				Context.MODE_PRIVATE); 
		if (preferences != null) {
			SharedPreferences.Editor edit = preferences.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Null or empty text is ignored. The toast is created once with empty text, and after that
	 * only its text changes.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
	    	if (toast == null) {
				toast = Toast.makeText(this,
						"", Toast.LENGTH_SHORT);
	    	}
	    	if (toast != null) {
		    	toast.setText(text);
				toast.show();
	    	}
		}
	}

	/**
	 * Play is visible when the effective flag is false and pause when it is true. The flag is
	 * forced false when the service is not on this playlist. Example: playing true while
	 * isPlaybackActive() is false hides pause and shows play. Buttons are looked up lazily, and a
	 * missing button is skipped.
	 */
	void updatePlayPauseButtons(boolean playing) {
    	playing = playing && isPlaybackActive();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}

		if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
		}
    	if (pauseButton != null) {
        	pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    	}
	}

	/**
	 * True only with a bound cache service, a non-empty URI, and an existing file at the path the
	 * cache service gives for that URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Marks the position as current in the local playlist, hands that playlist to the service, and
	 * asks it by start intent to play that index. getListAdapter() must be non-null, because the
	 * item lookup dereferences it. Nothing is sent when the item or the service is null. Clearing
	 * trackTitleView makes the next updatePlaybackUi re-read the now-playing title, which it does
	 * only while the view is unset. When not yet bound, the play intent itself is used to bind;
	 * otherwise the UI is refreshed at once.
	 */
	void playTrack(int position) {
		if (playlist != null) {
	    	playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			// Set playlist before playing track
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			// Pass track position on intent, so it will point to the track we selected
			Intent playTrack = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playTrack.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", position);
			startService(playTrack);
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(playTrack, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	// Brings the service's playlist in line with a freshly loaded one
	void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens until both a service and a new playlist exist. A service without a
		// playlist simply receives the new one at the end.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Must run before isEqualTo(), which compares the service playlist with
				// this.playlist.
				Playlist.prepareComparison();
				if (!servicePlaylist.isEqualTo(playlist)) {
					// Only carry the service's track over if both playlists have the same tracks
					if (!servicePlaylist.matches(newPlaylist)) {
						// Returning here skips setPlaylist, so the service keeps its own playlist.
						return;
					}
					// The service's index is kept if it still points at the service's current
					// item. Otherwise that item is searched for in the new playlist, by identity
					// and then by URI, giving -1 if it is not found or nothing is playing.
					// Example: service index 3 no longer holds current item X, and X is found by
					// URI at 5, so the new playlist's current index becomes 5.
					int callbackTrackIndex = servicePlaylist.getCurrentIndex();
					if (callbackTrackIndex == -1
							|| !AudioItem.isSameItem(servicePlaylist.getItem(callbackTrackIndex), audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							callbackTrackIndex = newPlaylist.indexOf(serviceItem);
							if (callbackTrackIndex == -1) {
								callbackTrackIndex = newPlaylist.indexOfUri(serviceItem.getUri());
							}
						} else {
							callbackTrackIndex = -1;
						}
					}
					// An invalid index leaves the new playlist's own current index in place.
					if (newPlaylist.isValidIndex(callbackTrackIndex)) {
						newPlaylist.setCurrentIndex(callbackTrackIndex);
					}
				}
				// Copies the service's playback state onto the new playlist before the handover.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Looks the time view up once and caches it. Without the view, the text is dropped.
	 */
	void setTimeText(String timeCurrentText) {
    	if (timeCurrentView == null) {
    		timeCurrentView = (TextView)findViewById(R.id.time_current);
    	}
    	if (timeCurrentView != null) {
	        timeCurrentView.setText(timeCurrentText);
    	}
    }
    
	/**
	 * Only the three RingtoneManager types have a name; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName = null;
		switch(type) {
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * statusText is updated even when the view is missing, so receivers comparing it against the
	 * no-track string see the intended title.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

    /**
     * Has Radio43816_PlaylistManager rebuild the playlist from the resource arrays. A playlist
     * built with the name, expand mode, current playlist mode and owner, but with no addTracks
     * call, is placed in the manager's static slot first. This is needed because the EXPAND intent
     * carries only resource ids and the file name. The manager saves after expanding.
     * PLAYLIST_EXPANDED, or ERROR with status ERROR_EXPANDING, ends the spinner shown here. If the
     * builder returns null, a toast appears and the list is refreshed with the existing playlist.
     */
    final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43816.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio43816_PlaylistManager.class);
		Playlist defaultPlaylist = new PlaylistBuilder(this)
				.setName("Radio43816/radio_playlist_303239_315366_43816")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (defaultPlaylist != null) {
			Radio43816_PlaylistManager.setPlaylist(defaultPlaylist);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43816_track_files);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43816_track_titles);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43816_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43816_track_types);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43816_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
    }
    
    /**
     * Sources are tried in order: the activity playlist, then the service, then the stored
     * PLAYLIST_MODE name, then SEQUENTIAL. Example: with nothing loaded, no service and "SHUFFLE"
     * stored, the result is SHUFFLE. A stored name that matches no constant gives SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
    	PlaylistMode mode = null;
    	if (mode == null) {
    		if (playlist != null) {
    			mode = playlist.getPlaylistMode();
    		} else if (audioService != null) {
    			mode = audioService.getPlaylistMode();
    		} else {
    			// Use the stored mode, or the default when none is stored
    			mode = PlaylistMode.SEQUENTIAL;
    			String savedMode = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity",
    					Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
    			for (PlaylistMode m : PlaylistMode.values()) {
    				if (m.name().equals(savedMode)) {
    					mode = m;
    				}
    			}
    		}
    	}
    	return mode;
    }

    /**
     * Records the first visible row and its top pixel offset, which is negative when the row is
     * partly scrolled out. It also records the player state and current index, in activity-private
     * preferences. Example: row 5 scrolled up by 20 px stores listIndex 5 and listTop -20, which
     * updateListView feeds to setSelectionFromTop. Called from onPause and before a refresh.
     */
    private void savePlaybackState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View firstItemView = getListView().getChildAt(0);
		int listTop = firstItemView == null ? 0 : (firstItemView.getTop());
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor edit = preferences.edit();
			if (edit != null) {
				edit.putInt("listIndex", listIndex);
				edit.putInt("listTop", listTop);
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
    }

    /**
     * Central gate for the playback UI. It is true only when a service exists and its playlist
     * matches the activity's; a null activity playlist gives false.
     */
    final boolean isPlaybackActive() {
    	return audioService != null && playlist != null
    				&& playlist.matches(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as available. Only PHONE_TYPE_NONE reports no telephony.
     */
    private boolean isTelephonyAvailable() {
    	TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

	/**
	 * When the service has a current track, the text is its now-playing text (skipped if it is the
	 * no-track string) plus a shareable URI. Without a service track, the local playlist's current
	 * item is formatted through getNowPlayingText. If the text is still empty, listening_to is
	 * filled with the action bar title. The result is a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String nowPlayingText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String playingStatus = audioService.getNowPlayingText();
			if (playingStatus != null && playingStatus.length() > 0 && !playingStatus.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, playingStatus);
			}
			AudioItem nowPlayingItem = audioService.getCurrentItem();
			if (nowPlayingItem != null && nowPlayingItem.hasShareableUri()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText += " ";
				}
				nowPlayingText += nowPlayingItem.getUri();
			}
		} else {
			if (playlist != null) {
				if (playlist.getCurrentIndex() != -1) {
					nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
				}
			}
		}
		if (nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
		return intent;
	}

	/**
	 * With the refresh item present, the spinner replaces it now. Otherwise the request is
	 * remembered for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenActionReady = false;
		} else {
			startProgressWhenActionReady = true;
		}
	}

	/**
	 * Also clears the deferred request, so a later menu build shows no spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenActionReady = false;
	}

	/**
	 * Pulls the service's state into the controls, but only while the service is on this playlist.
	 * The title is fetched only when trackTitleView is unset, which playTrack and onStop arrange.
	 * A position of -1 shows "0:00". While playing, the time refresh runnable is posted one second
	 * later on the time view; without that view nothing is posted.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlaybackActive()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(updateTimeRunnable, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * ActivityTracker sees the back press before the default handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the control buttons by view id. Play, pause and stop go to the service as start
	 * intents using the service's own action names. Play first hands over the activity's playlist
	 * and starts at its current index, or at 0 without a playlist. Previous and next go to the
	 * service only while it holds this playlist; otherwise the local playlist moves and the list
	 * redraws, or a toast reports that there is no playlist. Shuffle flips to SHUFFLE from
	 * SEQUENTIAL, and any other mode becomes SEQUENTIAL.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int itemId = v.getId();
			if (itemId == R.id.play) {
					if (audioService != null) {
						// Set playlist before starting
						audioService.setPlaylist(playlist);
						audioService.refresh();
						Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						playIntent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
						playIntent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
						startService(playIntent);
						Analytics.trackEvent("Radio", "Play", "Radio43816");
					}
			} else if (itemId == R.id.pause) {
					if (audioService != null) {
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					}
			} else if (itemId == R.id.stop) {
					if (audioService != null) {
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
			} else if (itemId == R.id.prev) {
				if (isPlaybackActive()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					// Without an active service the local playlist is moved
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (itemId == R.id.next) {
				if (isPlaybackActive()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					// Without an active service the local playlist is moved
					playlist.advance(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (itemId == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (itemId == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, OFF, based on the stored REPEAT_MODE
				// rather than the playlist's mode. A missing or unknown stored name counts as OFF,
				// so the first tap selects ONE_TRACK.
				RepeatMode mode = RepeatMode.OFF;
				String savedRepeat = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity",
						Context.MODE_PRIVATE).getString("REPEAT_MODE", null);
				for (RepeatMode m : RepeatMode.values()) {
					if (m.name().equals(savedRepeat)) {
						mode = m;
					}
				}
				switch (mode) {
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

	/**
	 * The item id is the adapter position given when the menu was built, and the group id selects
	 * the action. listOffset turns the position into a playlist index. Known groups report handled
	 * even when their feature switch is off. Unknown groups, and items whose id is -1, go to
	 * super.
	 */
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean handled = false;
    	int index = item.getItemId();
    	if (index != -1) {
        	index += listOffset;
    		int action = item.getGroupId();
    		switch (action) {
    		case 1:
            	if (ringtoneMenuEnabled) {
            		setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
            	}
        		handled = true;
        		break;
    		case 2:
    			if (notificationMenuEnabled) {
    				setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
    			}
    			handled = true;
    			break;
    		case 3:
    			if (alarmMenuEnabled) {
    				setAsRingtone(index, RingtoneManager.TYPE_ALARM);
    			}
    			handled = true;
    			break;
    		// Shares the selected row's item, not the service's current track.
    		case 4:
    			if (shareMenuEnabled) {
    				Intent intent = null;
    				if (playlist != null) {
    					AudioItem selectedItem = playlist.getItem(index);
    					if (selectedItem != null) {
    						String songInfo = getNowPlayingText(selectedItem);
        					if (songInfo.length() == 0) {
        						songInfo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        					}
    						intent = new Intent(android.content.Intent.ACTION_SEND);
    						intent.setType("text/plain");
    						intent.putExtra(android.content.Intent.EXTRA_TEXT, songInfo);
    					} else {
    						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    					}
    				} else {
    					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    				}
    				if (intent != null) {
    					startActivity(intent);
	    			}
        		}
        		handled = true;
    			break;
    		// Stores the item and opens the progress dialog. onPrepareDialog then starts the
    		// lookup for audioItemForInfo.
    		case 6:
    			if (playlist != null) {
    				AudioItem item6 = playlist.getItem(index);
    				if (item6 != null) {
    					item6.getTrackType().isLiveStream();
    					audioItemForInfo = item6;
    					showDialog(DIALOG_GETTING_TRACK_INFO);
    				}
    			}
    			handled = true;
        		break;
    		// Downloads with autoplay, either directly through the bound cache service or by
    		// starting it with a DOWNLOAD intent. Live streams and items that are not downloadable
    		// are skipped.
    		case 11: {
				AudioItem currentItem = playlist != null ? playlist.getItem(index) : null;
				if (currentItem != null && currentItem.isDownloadable() && !currentItem.getTrackType().isLiveStream()) {
					if (audioCacheService != null) {
						audioCacheService.downloadAudio(currentItem.getUri(), false, true);
					} else {
						// Just start the service, it'll handle anything
						Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", currentItem.getUri());
						intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", true);
						startService(intent);
					}
					Analytics.trackEvent("Radio", "Play", "Radio43816");
				}
        		handled = true;
        		break;
        	}
    		// Same as group 11, but without autoplay.
    		case 12: {
				AudioItem currentItem = playlist != null ? playlist.getItem(index) : null;
				if (currentItem != null && currentItem.isDownloadable() && !currentItem.getTrackType().isLiveStream()) {
					if (audioCacheService != null) {
						audioCacheService.downloadAudio(currentItem.getUri(), false, false);
					} else {
						Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", currentItem.getUri());
						intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
        		handled = true;
        		break;
        	}
    		// Cancelling needs the bound cache service; without it nothing happens.
    		case 13: {
        		if (playlist != null && audioCacheService != null) {
    				AudioItem currentItem = playlist.getItem(index);
    				if (currentItem != null) {
    					audioCacheService.cancelDownload(currentItem.getUri());
    				}
            	}
        		handled = true;
        		break;
        	}
    		case 14:
            	playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio43816");
        		handled = true;
        		break;
    		case 15:
            	playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio43816");
        		handled = true;
        		break;
        	// Pause here, and stop in group 17, act only when the selected row is the current
        	// track of the service's playlist and that playlist matches this one.
        	case 16: {
        		if (audioService != null && playlist != null) {
    	            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
    	            	audioService.refresh();
    	            	audioService.setAutoPlay(false);
    	            	Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
    	            	startService(pauseIntent);
					}
        		}
        		handled = true;
        		break;
            }
        	case 17: {
        		if (audioService != null && playlist != null) {
    	            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
    	            	audioService.refresh();
    	            	audioService.setAutoPlay(false);
    	            	Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    	            	startService(stopIntent);
    	            }
        		}
        		handled = true;
        		break;
            }
        	case 18: {
        		// If the track is current it is stopped first; the adapter
        		// is refreshed so the list icons change.
        		if (audioService != null && playlist != null) {
					// needNotify stays true whenever cached progress may have been reset. With no
					// cache service and a non-current track nothing changes, so the list is not
					// redrawn.
					boolean needNotify = true;
    	            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
    	            	audioService.refresh();
    	            	audioService.setAutoPlay(false);
						audioService.processRewindRequest();
		    			if (audioCacheService != null) {
		    				audioCacheService.setProgress(playlist.getUri(index), 0);
		    			}
    	        	} else if (audioCacheService != null) {
    	    			audioCacheService.setProgress(playlist.getUri(index), 0);
    	        	} else {
						needNotify = false;
    	        	}
					if (needNotify) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
        		}
        		handled = true;
        		break;
            }
        	// Deletion goes either through the bound cache service or through a DELETE start
        	// intent.
        	case 19: {
    			if (playlist != null) {
    				AudioItem currentItem = playlist.getItem(index);
    				if (currentItem != null) {
    					if (audioCacheService != null) {
    						audioCacheService.deleteAudio(currentItem.getUri());
    					} else {
    						Intent deleteIntent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
    						deleteIntent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", currentItem.getUri());
    						startService(deleteIntent);
    					}
    				}
    			}
        		handled = true;
        		break;
            }
        	default:
        		return super.onContextItemSelected(item);
    		}
    	} else {
    		handled = super.onContextItemSelected(item);
    	}
    	return handled;
    }
    
	/**
	 * Sets up the views and starts obtaining a playlist. The controls stub is inflated with the
	 * radio controls layout, and the buttons are wired to onClick. Saved state restores track
	 * info, the title and the refresh flags. If the manager is not already loading, an expandable
	 * playlist is loaded from its saved file, and a fixed one is built from the resource arrays
	 * and shown at once. If it is loading, no new request is made, and the result arrives through
	 * the receiver registered in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

    	// Always use stream controls layout
		ViewStub controlsViewStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsViewStub != null) {
			controlsViewStub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own id.
			controlsViewStub.setInflatedId(-1);
			View controlsView = controlsViewStub.inflate();
			if (controlsView == null) {
				// Hide the stub so we don't get a lingering empty area
				controlsViewStub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView)controlsView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					// parseColor throws IllegalArgumentException for a bad string, in which case
					// the layout's color stays.
					try {
						trackTitleView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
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
		
		Analytics.init(this);

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		
		// Long presses on list rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
	        BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio43816_background_image);
		}
		View backgroundFrosting = (View)findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		boolean isTrackInfoScheduled = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			AudioItem storedCurrentItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			audioItemForInfo = storedCurrentItem;
			// A pending lookup or an open info dialog counts as scheduled, which sets the cache
			// age limit below to 0.
			if (storedCurrentItem != null || showingTrackInfo) {
				isTrackInfoScheduled = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// setTrackTitle re-applies the saved title and keeps statusText in step with it.
				setTrackTitle(statusText);
			}

			startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingListUpdate = false;
		if (!Radio43816_PlaylistManager.isLoading(this)) {
			// The decision comes from the track type and file arrays. Expandable playlists need
			// the manager; others are built here.
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio43816_track_types, R.array.Radio43816_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// Don't use the cached copy while track info is being shown or fetched
				long maxAge = !showingTrackInfo && !isTrackInfoScheduled ? DateUtils.DAY_IN_MILLIS : 0;
				loadPlaylist(maxAge);
			} else {
				// Build the playlist directly from the resources
		    	playlist = new PlaylistBuilder(this)
		    			.setName("Radio43816/radio_playlist_303239_315366_43816")
		    			.addTracks(this, R.array.Radio43816_track_files, R.array.Radio43816_track_titles, R.array.Radio43816_track_descriptions,
		    					R.array.Radio43816_track_types)
		    			.setExpandMode(ExpandMode.AUTOMATIC)
		    			.setPlaylistMode(getPlaylistMode())
		    			.setRepeatMode(RepeatMode.OFF)
		    			.setOwner(getClass().getName())
		    			.build();
	    		updateListView(listView);
			}
		} else {
			// The manager is already loading; its broadcast will deliver the playlist
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio43816_track_types, R.array.Radio43816_track_files);
				needRefreshAction = playlistIsExpandable;
			}

			// Re-shows the spinner when the running job is an expansion. It may stay deferred
			// until the menu exists.
			if (Radio43816_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);

		AppInitializer.init(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	/**
	 * Builds the long-press menu only for a row whose index is valid in the playlist. Each item's
	 * id is the adapter position, and its group id is the action number read by
	 * onContextItemSelected. Group 6, track info, is added whenever the row has an item. The
	 * ringtone item also requires telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = adapterInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem currentItem = playlist.getItem(index);
			if (currentItem != null) {
				menu.setHeaderTitle(currentItem.getTitle());
				menu.add(6, adapterInfo.position, ContextMenu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
		
			if (ringtoneMenuEnabled && isTelephonyAvailable()) {
				menu.add(1, adapterInfo.position, ContextMenu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(2, adapterInfo.position, ContextMenu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, adapterInfo.position, ContextMenu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, adapterInfo.position, ContextMenu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog ids: 0 is the helper, 2 the track info view, and 3 the progress dialog shown while
	 * info is fetched.
	 */
	private static final int DIALOG_HELPER = 0;

	static final int DIALOG_GET_INFO = 2;

	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Android builds each dialog once per id and reuses it, while onPrepareDialog runs before
	 * every showing. Per-use content and tasks therefore live there. trackInfoView is kept for
	 * onPrepareDialog and onSaveInstanceState.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DIALOG_HELPER:
			dialog = DialogHelper.createDialog(this);
			break;
		case DIALOG_GET_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok,
						new TrackInfoPositiveListener(this))
				.setOnCancelListener(new RadioCancelListener43816(this))
				.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new InfoProgressCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share item uses a ShareActionProvider with its own history file only when
	 * shareActionEnabled is set; otherwise it is removed. The refresh item is kept only when
	 * needRefreshAction is set, and any deferred spinner request is applied once the item exists.
	 * When the item is removed, refreshMenuItem is cleared so spinner calls only touch the flag.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				Intent shareIntent = createShareIntent();
				shareProvider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(menuInflater, menu);
        if (needRefreshAction) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
	        if (startProgressWhenActionReady) {
	        	showRefreshProgress();
	        }
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
		return super.onCreateOptionsMenu(menu);
	}	

	/**
	 * Cancels the lookup task and drops references to the info item, the service and the
	 * background image.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		@SuppressWarnings("unused")
		AudioService service = audioService;

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		audioItemForInfo = null;
		
		// The service connection itself is released in onStop
		audioService = null;

		// Clearing both drawables removes the view's reference to the loaded bitmap.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A negative index is ignored. Any other index starts playback and is recorded in analytics.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position,
			long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio43816");
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handled items stop the chain; unhandled ones fall through to ActionBarHelper.handleMenuItem
	 * and then to super. Refresh saves the list position first, so updateListView can restore it
	 * after the expansion. The repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean handled = false;
        switch (itemId) {
        case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;
        case R.id.refresh:
			savePlaybackState();
        	expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio43816");
			Analytics.trackEvent("Radio", "Refresh", null);
			handled = true;
			break;
        case R.id.share:
        	Intent intent = createShareIntent();
        	startActivity(intent);
        	handled = true;
        	break;
        // The shuffle items leave handled false, so ActionBarHelper and super still see them after the
        // mode is set.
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
        // This item shows the no-current-track toast in every case.
        case R.id.goto_current_track:
        	if (playlist != null) {
        		@SuppressWarnings("unused")
        		AudioService service = audioService;
        	}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	handled = true;
        	break;
        default:
        	break;
        }
        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Saves the list position and player state on every pause. retainingInstance is reset because
	 * only a configuration change sets it again.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);

		super.onPause();
		savePlaybackState();

		retainingInstance = false;
	}
	
	/**
	 * For the info dialog, fills in the title with a fallback. Each artist, album, year, shoutcast
	 * and description section is shown, with its heading and divider, only when its value is
	 * non-empty; otherwise all three views are hidden. For the progress dialog, starts the lookup
	 * that fits the item: a remote lookup for live streams, an asset file for packaged tracks, and
	 * the loader otherwise. The task is kept in infoTask so onDestroy can cancel it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_GET_INFO) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
		    		if (titleText != null) {
			    		if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
			    			titleText.setText(trackInfoTitle);
			    		} else {
			    			titleText.setText(getString(R.string.track_has_no_title));
			    		}
		    		}
		    		
		    		final View ARTIST_HEADING = (View)trackInfoView.findViewById(R.id.artist_heading);
		    		final View ARTIST_LINE = (View)trackInfoView.findViewById(R.id.artist_line);
		    		TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
		    		if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
		    			if (ARTIST_HEADING != null) {
		    				ARTIST_HEADING.setVisibility(View.VISIBLE);
		    			}
		    			if (ARTIST_LINE != null) {
		    				ARTIST_LINE.setVisibility(View.VISIBLE);
		    			}
		    			if (artistText != null) {
		    				artistText.setText(trackInfoArtist);
		    				artistText.setVisibility(View.VISIBLE);
		    			}
		    		} else {
		    			if (ARTIST_HEADING != null) {
		    				ARTIST_HEADING.setVisibility(View.GONE);
		    			}
		    			if (ARTIST_LINE != null) {
		    				ARTIST_LINE.setVisibility(View.GONE);
		    			}
		    			if (artistText != null) {
		    				artistText.setVisibility(View.GONE);
		    			}
		    		}
		    		
		    		final View ALBUM_HEADING = (View)trackInfoView.findViewById(R.id.album_heading);
		    		final View ALBUM_LINE = (View)trackInfoView.findViewById(R.id.album_line);
		    		TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
		    		if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
		    			if (ALBUM_HEADING != null) {
		    				ALBUM_HEADING.setVisibility(View.VISIBLE);
		    			}
		    			if (ALBUM_LINE != null) {
		    				ALBUM_LINE.setVisibility(View.VISIBLE);
		    			}
		    			if (albumText != null) {
		    				albumText.setText(trackInfoAlbum);
		    				albumText.setVisibility(View.VISIBLE);
		    			}
		    		} else {
		    			if (ALBUM_HEADING != null) {
		    				ALBUM_HEADING.setVisibility(View.GONE);
		    			}
		    			if (ALBUM_LINE != null) {
		    				ALBUM_LINE.setVisibility(View.GONE);
		    			}
		    			if (albumText != null) {
		    				albumText.setVisibility(View.GONE);
		    			}
		    		}
		    		
		    		final View YEAR_HEADING = (View)trackInfoView.findViewById(R.id.year_heading);
		    		final View YEAR_LINE = (View)trackInfoView.findViewById(R.id.year_line);
		    		TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
		    		if (trackInfoYear != null && trackInfoYear.length() > 0) {
		    			if (YEAR_HEADING != null) {
		    				YEAR_HEADING.setVisibility(View.VISIBLE);
		    			}
		    			if (YEAR_LINE != null) {
		    				YEAR_LINE.setVisibility(View.VISIBLE);
		    			}
		    			if (yearText != null) {
		    				yearText.setText(trackInfoYear);
		    				yearText.setVisibility(View.VISIBLE);
		    			}
		    		} else {
		    			if (YEAR_HEADING != null) {
		    				YEAR_HEADING.setVisibility(View.GONE);
		    			}
		    			if (YEAR_LINE != null) {
		    				YEAR_LINE.setVisibility(View.GONE);
		    			}
		    			if (yearText != null) {
		    				yearText.setVisibility(View.GONE);
		    			}
		    		}
		    		
		    		final View SHOUTCAST_HEADING = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
		    		final View SHOUTCAST_LINE = (View)trackInfoView.findViewById(R.id.shoutcast_line);
		    		TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
		    		if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
		    			if (SHOUTCAST_HEADING != null) {
		    				SHOUTCAST_HEADING.setVisibility(View.VISIBLE);
		    			}
		    			if (SHOUTCAST_LINE != null) {
		    				SHOUTCAST_LINE.setVisibility(View.VISIBLE);
		    			}
		    			if (shoutcastText != null) {
		    				shoutcastText.setText(trackInfoShoutcast);
		    				shoutcastText.setVisibility(View.VISIBLE);
		    			}
		    		} else {
		    			if (SHOUTCAST_HEADING != null) {
		    				SHOUTCAST_HEADING.setVisibility(View.GONE);
		    			}
		    			if (SHOUTCAST_LINE != null) {
		    				SHOUTCAST_LINE.setVisibility(View.GONE);
		    			}
		    			if (shoutcastText != null) {
		    				shoutcastText.setVisibility(View.GONE);
		    			}
		    		}
		    		
		    		final View DESCRIPTION_HEADING = (View)trackInfoView.findViewById(R.id.description_heading);
		    		final View DESCRIPTION_LINE = (View)trackInfoView.findViewById(R.id.description_line);
		    		TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
		    		if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
		    			if (DESCRIPTION_HEADING != null) {
		    				DESCRIPTION_HEADING.setVisibility(View.VISIBLE);
		    			}
		    			if (DESCRIPTION_LINE != null) {
		    				DESCRIPTION_LINE.setVisibility(View.VISIBLE);
		    			}
		    			if (descriptionText != null) {
		    				descriptionText.setText(trackInfoDescription);
		    				descriptionText.setVisibility(View.VISIBLE);
		    				ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
		    				if (scrollView != null) {
		    					// Posted so it runs in a later message on the UI thread, after the
		    					// views have been filled here.
		    					scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
		    				}
		    			}
		    		} else {
		    			if (DESCRIPTION_HEADING != null) {
		    				DESCRIPTION_HEADING.setVisibility(View.GONE);
		    			}
		    			if (DESCRIPTION_LINE != null) {
		    				DESCRIPTION_LINE.setVisibility(View.GONE);
		    			}
		    			if (descriptionText != null) {
		    				descriptionText.setVisibility(View.GONE);
		    			}
		    		}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			if (audioItemForInfo != null) {
				if (audioItemForInfo.getTrackType().isLiveStream()) {
					final AudioItem CURRENT_ITEM = audioItemForInfo;
					RemoteInfoCallback callback = new RemoteInfoCallback(Radio43816.this, CURRENT_ITEM);
					RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
					infoTask = remoteInfoTask;
					remoteInfoTask.execute(new String[] { CURRENT_ITEM.getUri() });
				} else {
					final AudioItem CURRENT_ITEM = audioItemForInfo;
					TrackInfoMetadataCallback43816 callback = new TrackInfoMetadataCallback43816(Radio43816.this, CURRENT_ITEM);
					if (CURRENT_ITEM.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						infoTask = assetTask;
						try {
							String fileName = CURRENT_ITEM.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Assets inside a playlist folder are opened as "folder/file"; a null
							// or empty folder uses the bare URI.
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							AssetFileDescriptor assetFileDesc = getAssets().openFd(fileName);
							assetTask.execute(new AssetFileDescriptor[] { assetFileDesc });
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							audioItemForInfo = null;
							if (handler != null) {
								handler.post(new AssetErrorRunnable(this, CURRENT_ITEM));
							}
						}
					} else {
						TrackInfoLoader loadTask = new TrackInfoLoader(callback);
						infoTask = loadTask;
						loadTask.execute(new String[] { CURRENT_ITEM.getUri() });
					}
				}
			} else {
				// this should never happen, but just in case
				if (handler != null) {
					handler.post(new UnableToGetTrackInfoToast43816(this));
				}
        		Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_HELPER) {
			DialogHelper.prepareDialog(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, reads the manager's stored status. EXPANDED triggers a new
	 * expansion and SAVED a load with a one-day limit; any other status changes nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {
			ActivityTracker.onRestart();
			// See if we need to refresh
	    	PlaylistStatus status = Radio43816_PlaylistManager.readStatus(this);
	    	if (status == PlaylistStatus.EXPANDED) {
	    		expandPlaylist();
	    	} else if (status == PlaylistStatus.SAVED) {
	    		loadPlaylist(DateUtils.DAY_IN_MILLIS);
	    	}
		}
	}

	/**
	 * Reads the list state written under "listState" in onSaveInstanceState. onResume applies it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The state is applied once and then cleared, so a later resume does not scroll the list
		// back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityTracker.onResume(this);
	}

	/**
	 * retainingInstance is true only between this call and the next onPause.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * These keys mirror the ones read in onCreate and onRestoreInstanceState. The info scroll
	 * offset is stored only while the info dialog is showing and its scroll view is found;
	 * otherwise onCreate reads the default 0. GettingTrackInfo is written only for a pending
	 * lookup, so its absence restores null.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (audioItemForInfo != null) {
			outState.putParcelable("GettingTrackInfo", audioItemForInfo);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = (View)trackInfoView.findViewById(R.id.scrollview);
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
		
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the service once and registers each of the three receivers whose field is null. onStop
	 * unregisters them and nulls the fields, so each start registers them again exactly once. It
	 * then pulls the current service state into the controls.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindRequested) {
			// Bind only once; both flags are reset in onStop
			bindRequested = true;
			Intent startIntent = new Intent("com.mivorio.dev315366.app303239.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Radio43816$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, filter);
	        }
		}

		if (ringtoneReceiver == null) {
	        IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET");
	        ringtoneFilter.addAction("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR");
	        ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new Radio43816$SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null) {
	        	registerReceiver(ringtoneReceiver, ringtoneFilter);
	        }
		}

		if (playlistManagerReceiver == null) {
	        IntentFilter loaderFilter = new IntentFilter("com.mivorio.dev315366.app303239.Radio43816.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        loaderFilter.addAction("com.mivorio.dev315366.app303239.Radio43816.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        loaderFilter.addAction("com.mivorio.dev315366.app303239.Radio43816.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        loaderFilter.addAction("com.mivorio.dev315366.app303239.Radio43816.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        loaderFilter.addAction("com.mivorio.dev315366.app303239.Radio43816.PlaylistManager.broadcast.ERROR");
	        loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio43816$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, loaderFilter);
			}
		}

		// Catch up with the player in case it was already running when we entered
		updatePlaybackUi();

		Analytics.startSession(this, "Radio");
	}

	/**
	 * Mirrors onStart. It unbinds and resets both bind flags so the next onStart binds again,
	 * unregisters the receivers, and clears the cached title view and seek bar so they are looked
	 * up afresh. Expandable playlists are saved unless the manager is already saving, and the
	 * spinner is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistIsExpandable) {
			if (!Radio43816_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();

		ActivityTracker.onStop(this);

		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		@SuppressWarnings("unused")
		AudioService service = audioService;
	}

	/**
	 * The SAVE intent carries only the file name; the playlist itself goes through the manager's
	 * static slot, which is set before the service is started. A null playlist is passed on
	 * unchanged.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43816.PlaylistManager.action.SAVE", null, this, Radio43816_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43816_playlist.json");
		Radio43816_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

}
