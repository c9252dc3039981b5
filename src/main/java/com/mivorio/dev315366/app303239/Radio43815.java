/*
 * Activity that lists radio tracks, drives playback through a bound AudioService and keeps the
 * list in step with a playlist manager service. onCreate either builds a fixed playlist from
 * resource arrays or asks Radio43815_PlaylistManager to load a saved JSON playlist, and the
 * PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcasts then swap in the new playlist, sync it into the
 * service and redraw the list. Taps, buttons and context menu choices become intents to
 * AudioService or AudioCacheService. Service broadcasts come back through the inner receivers to
 * update the buttons, time and title. onStart binds the service and registers the receivers,
 * onStop undoes both and saves the playlist, and the shared playlist and audioService fields are
 * the state that every path reads.
 */
package com.mivorio.dev315366.app303239;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * The inner receivers are given this activity and call back into its package-private fields and
 * methods, so those members must stay visible within the class.
 */
public class Radio43815 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Group ids for context menu items. onCreateContextMenu puts the list position in each item's
	 * id, and onContextItemSelected switches on the group id to choose the action.
	 */
	private static final int CONTEXT_RINGTONE = 1;
	private static final int CONTEXT_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_ALARM_SOUND = 3;
	private static final int CONTEXT_SHARE = 4;
	private static final int CONTEXT_TRACK_INFO = 6;
	private static final int CONTEXT_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_DOWNLOAD = 12;
	private static final int CONTEXT_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_PLAY_OGG = 14;
	private static final int CONTEXT_PLAY_MP3 = 15;
	private static final int CONTEXT_PAUSE_OGG = 16;
	private static final int CONTEXT_STOP_OGG = 17;
	private static final int CONTEXT_RESET_POSITION = 18;
	private static final int CONTEXT_DELETE = 19;
	/**
	 * Ids for managed dialogs passed to showDialog. onCreateDialog builds each one once, and
	 * onPrepareDialog fills it or starts its work every time it is shown.
	 */
	private static final int DIALOG_HIDDEN = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_WAIT_TRACK_INFO = 3;
	/**
	 * Preference keys in the activity's private preferences. savePlaylistState writes all four,
	 * and refreshList reads back the index and top offset to restore the scroll position.
	 */
	private static final String LIST_INDEX_PREF = "listIndex";
	private static final String LIST_TOP_PREF = "listTop";
	private static final String CURRENT_TRACK_PREF = "currentTrack";
	private static final String PLAYER_STATE_PREF = "playerState";
	/**
	 * Bundle keys written in onSaveInstanceState; onCreate reads all but LIST_STATE_KEY back, and
	 * onRestoreInstanceState reads that one.
	 */
	private static final String STATUS_TEXT_VALUE = "StatusText";
	private static final String PENDING_INFO_ITEM_VALUE = "GettingTrackInfo";
	private static final String SHOWING_INFO_VALUE = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_Y = "TrackInfoScrollY";
	private static final String LIST_STATE_KEY = "listState";
	private static final String START_PROGRESS_RUNNING = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private AsyncLoader loader;
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it from ActionBarHelper, and
	 * share text and onStart reuse it.
	 */
	int themeId = -1;
	private ImageView backgroundImage;
	/**
	 * Replaced in onStart from PodcastPreferences each time the activity becomes visible.
	 */
	private PlayerType sourceType = PlayerType.STREAM;
	private Toast toast = null;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	private TextView trackTitleView;
	SeekBar seekBar;
	TextView currentTimeView;
	
	/**
	 * Null until the player connection supplies it and set back to null in onDestroy, so callers
	 * check it before use.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	/**
	 * bindPending stops onStart from issuing a second bindService while one is outstanding, and
	 * onStop clears both flags after unbinding.
	 */
	boolean bound = false;
	private boolean bindPending = false;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	Playlist playlist;
	/**
	 * When true, the playlist comes from the playlist manager service: onStop saves it and
	 * onRestart reloads or re-expands it.
	 */
	private boolean playlistExpandable;
	/**
	 * needsRefreshAction decides whether the options menu keeps its refresh item.
	 * refreshInProgress records a progress request made before that item existed, so
	 * onCreateOptionsMenu can show it later.
	 */
	private boolean needsRefreshAction;
	private boolean refreshInProgress;
	private MenuItem refreshMenuItem;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	/**
	 * Added to list adapter positions to turn them into playlist indexes in the click and context
	 * menu handlers.
	 */
	private int positionOffset;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Consumed by refreshList, which may start track 0 once both playlist and service exist;
	 * onCreate sets it to false.
	 */
	boolean pendingListRefresh;
	/**
	 * List view state captured in onSaveInstanceState or onRestoreInstanceState and applied once
	 * in onResume.
	 */
	private Parcelable listState;
	int trackScrollY;
	String statusText;
	/**
	 * Track whose details the wait dialog fetches; it is saved in the Bundle so a recreated
	 * activity can resume the request.
	 */
	AudioItem pendingInfoItem;
	boolean showingTrackInfo;
	/**
	 * The running info fetch, cancelled in onDestroy so it does not outlive the activity.
	 */
	TrackInfoTask trackInfoTask;
	AsyncLoader trackInfoLoader;
	/**
	 * Used to post error runnables from onPrepareDialog so they run after dialog preparation
	 * returns.
	 */
	private final Handler uiHandler = new Handler();

	boolean timeHidden = false;
	private int rotation = -1;

	private ServiceConnection playerConnection = new RadioServiceConnectionAlt(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt2(this);

	/**
	 * Static, so one ThemeHelper is shared by every instance of this activity.
	 */
	private static ThemeHelper layoutHelper = new ThemeHelper();

	boolean cacheServiceBound;
	private static boolean enabled = true;

	/**
	 * Builds share text as "title (album, artist, year)" using only the non-empty parts, and
	 * appends the URI when the item allows sharing it. For example, with title "Song", no album,
	 * artist "Band" and year "1999", the result is "Song (Band, 1999)". With an empty title the
	 * URI alone is used, and a null item gives an empty description. The text is then wrapped in
	 * the listening_to string.
	 */
	private String formatNowPlaying(AudioItem current) {
		String description = "";
		if (current != null) {
			description = current.getTitle();
			if (description != null && description.length() > 0) {
				String album = current.getAlbum();
				String artist = current.getArtist();
				String year = current.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					description += " (";
					if (hasAlbum) {
						description += album;
						if (hasArtist) {
							description += ", " + artist;
						}
						if (hasYear) {
							description += ", " + year;	
						}
					} else {
						if (hasArtist) {
							description += artist;
							if (hasYear) {
								description += ", " + year;
							}
						} else {
							if (hasYear) {
								description += year;
							}
						}
					}
					description += ")";	
				}
				if (current.hasShareableUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += current.getUri();
				}
			} else {
				String uri = current.getUri();
				if (uri != null && uri.length() > 0) {
					description = current.getUri();
				} else {
					description = "";
				}
			}
		}
		return getString(R.string.listening_to, new Object[] {
				description
		});			
	}
	
	/**
	 * Checks run in order: external storage must be mounted, the playlist and item must exist, and
	 * the item must not be a live stream. SetRingtoneService then does the work, and its result
	 * arrives as a broadcast handled by SetRingtoneReceiver.
	 */
	private void setRingtone(int index, int type) {
		
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
					getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
			return;
		}
		
		if (playlist != null) {
			AudioItem item = null;
			if (playlist.isValidIndex(index)) {
				item = playlist.getItem(index);
			}
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
							getRingtoneTypeName(type)),
							Toast.LENGTH_LONG).show();												
				} else {
					// Only the phone ringtone type needs telephony; notification and alarm sounds
					// go ahead on devices without a phone.
					if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);						
				}
			} else {
				Toast.makeText(Radio43815.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();					
			}
		} else {
			Toast.makeText(Radio43815.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
	 * for any other value, so callers must pass one of those three.
	 */
	private String getRingtoneTypeName(int type) {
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
	 * Asks the playlist manager to read the saved JSON playlist, accepting a copy no older than
	 * maxAge milliseconds. The outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast to PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43815.PlaylistManager.action.LOAD", null, this, Radio43815_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43815_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);		
	}	
	
	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, so the list
	 * view keeps its adapter across reloads.
	 */
	private void refreshList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43815));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				
				int index = preferences.getInt(LIST_INDEX_PREF, 0);
				int top = preferences.getInt(LIST_TOP_PREF, 0);
				// With no saved values this falls back to row 0 at offset 0, the top of the list.
				getListView().setSelectionFromTop(index, top);
			}
			
			// After a reload, playback restarts at track 0 when the service is idle, or when it is
			// stopped on a different playlist. The flag is cleared only once both the playlist and
			// the service exist, so otherwise the check is retried on the next refresh.
			if (pendingListRefresh) {
				if (playlist != null && audioService != null) {
					boolean keepIndex = playlist.matches(audioService.getPlaylist());
					if (audioService.isIdle() || (audioService.isStopped() && !keepIndex)) {
						playTrack(0);
					}
					pendingListRefresh = false;
				}
			}			
		}		
	}
	
	/**
	 * Applies the mode both to this activity's playlist and to the service's playlist, which may
	 * be a different object. The mode is then stored under PLAYLIST_MODE in the shared
	 * AudioActivity preferences.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist service = null;
		if (audioService != null) {
			service = audioService.getPlaylist();
		}
		if (service != null) {
			service.setPlaylistMode(mode);
		}
		// The same preference file holds REPEAT_MODE, which the repeat toggle in onClick reads
		// back.
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}	
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Mirrors setPlaylistMode for repeat: it updates the service and the playlist, then persists
	 * REPEAT_MODE so the next toggle in onClick starts from this value.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);	
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}		
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Reuses a single Toast, so quick repeated toggles replace the message instead of queueing
	 * several toasts.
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
	 * Play and pause swap visibility so exactly one is shown when both exist. Playing counts only
	 * when the service holds this playlist, so if the service plays another playlist the play
	 * button is shown here.
	 */
	private void updateControls(boolean playing) {
		playing = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	// true when the cache service holds a downloaded file for the uri
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Sets the current index, hands the playlist to the service and sends a play intent carrying
	 * the track index. If the service is not bound yet, the same intent is used to bind it, and
	 * the connection takes over from there.
	 */
	void playTrack(int track) {
		
		if (playlist != null) {
			playlist.setCurrentIndex(track);
		}
		
		AudioItem item = (AudioItem)getListAdapter().getItem(track);
		if (item != null) {
			
			// start playing the new track
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", track);				
				startService(intent);
				// Clearing the cached view makes the next updateNowPlaying call setTrackTitle with
				// the service's text, because it sets the title only when this view is null.
				trackTitleView = null;

				if (!bound) {
					bindPending = true;
					bindService(intent, playerConnection, BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}
	
	// keeps the service's current track when the playlist is replaced
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			// Only a service that already holds a playlist gets its index corrected. Otherwise the
			// new playlist is simply handed over below.
			Playlist service = audioService.getPlaylist();
			if (service != null) {
				Playlist.prepareComparison();
				// When the service still holds the activity's current playlist, no index search is
				// needed and only the playback state is copied. When it holds an unrelated
				// playlist that does not match the new one, the service is left alone.
				if (!service.isEqualTo(playlist)) {
					if (!service.matches(newPlaylist)) {
						return;
					}
					int index = service.getCurrentIndex();
					// The service's own index is kept unless it is -1 or no longer points at the
					// item actually playing. For example, if the service says index 3 but its
					// current item now sits at 5 in the new playlist, the new playlist's current
					// index becomes 5.
					if (index == -1 || !AudioItem.isSameItem(service.getItem(index), audioService.getCurrentItem())) {
						// find the matching item in the new playlist, falling back to its uri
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
					// A failed lookup (-1) leaves the new playlist's current index as it was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Looks up the time view lazily because onStop and view changes may leave the field null.
	 */
	void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Stores the text in statusText as well, so onSaveInstanceState keeps it and onCreate can
	 * restore it.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * The AudioServiceReceiver starts and stops progressTimer on state changes. updateNowPlaying
	 * posts progressUpdater one second later while playing.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new VisibilityBlinkRunnableAlt(this));
	
	Runnable progressUpdater = new ProgressUpdateRunnableAlt2(this);
	
	/**
	 * Hands the manager a template playlist with no tracks through a static setter, plus the
	 * resource array ids to fill it from. The manager expands it, saves it (SAVE_AFTER_EXPANDING)
	 * and replies with PLAYLIST_EXPANDED or ERROR, both of which hide the progress shown here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43815.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio43815_PlaylistManager.class);
		
		Playlist currentPlaylist = new PlaylistBuilder(this)
			.setName("Radio43815/radio_playlist_303239_315366_43815")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
			
		if (currentPlaylist != null) {
			Radio43815_PlaylistManager.setPlaylist(currentPlaylist);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43815_track_files);				
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43815_track_titles);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43815_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43815_track_types);
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43815_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * Prefers the activity's playlist, then the service's, and falls back to SEQUENTIAL when
	 * neither exists.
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
	 * Records the first visible row and the pixel offset of its top edge. For example, row 7
	 * scrolled 40 px out of view is saved as index 7, top -40, and refreshList restores the same
	 * partial scroll. The player state and current index are saved only when a playlist exists.
	 */
	private void savePlaylistState() {
		int top = 0, index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		if (view != null) {
			top = view.getTop();
		}
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX_PREF, index);
				editor.putInt(LIST_TOP_PREF, top);
				if (playlist != null) {
					editor.putString(PLAYER_STATE_PREF, playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK_PREF, playlist.getCurrentIndex());
				}
				editor.commit();
			}	
		}
	}
	
	/**
	 * True only when both objects exist and the service's playlist matches this one. Most UI
	 * updates and every AudioServiceReceiver action depend on this check.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean result = false;
		if (audioService != null && playlist != null) {
			Playlist service = audioService.getPlaylist();
			if (playlist.matches(service)) {
				result = true;
			}
		}
		return result;
	}
	
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager is treated as having telephony, so only an explicit
		// PHONE_TYPE_NONE counts as no phone.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}	
	
	/**
	 * Share text comes from, in order: the service's now-playing text plus a shareable URI, the
	 * playlist's current item through formatNowPlaying, and finally the action bar title.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String track = audioService.getNowPlayingText();
			// ignore the no-track placeholder text
			if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, track);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasShareableUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem current = playlist.getCurrentItem();
				text = formatNowPlaying(current);
			}
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
	    
		return shareIntent;
	}
	
	/**
	 * If the menu has not been built yet, the request is remembered in refreshInProgress, and
	 * onCreateOptionsMenu calls this again once refreshMenuItem exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}		
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;			
	}
	
	/**
	 * Acts only when the service is playing this playlist. A position of -1 shows "0:00". The
	 * one-second progress update is posted only while playing and only if the time view has
	 * already been found.
	 */
	final void updateNowPlaying() {
		
		if (audioService != null) {
			
			if (isPlayingThisPlaylist()) {
				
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
					
					if (audioService.isPlaying()) {
						if (currentTimeView != null) {
							currentTimeView.postDelayed(progressUpdater, 1000);
						}
					}
				} else {
					setTimeText("0:00");
				}
				
				updateControls(audioService.isPlaying());
			}
		}
	}
	
	/**
	 * The playlist goes to the manager through its static setter, and the intent carries only the
	 * file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43815.PlaylistManager.action.SAVE", null, this, Radio43815_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43815_playlist.json");
		Radio43815_PlaylistManager.setPlaylist(playlist);
		startService(intent);		
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The tracker is notified before the default handling, which may finish the activity.
		ActivityTracker.onBackPressed(this);
	    super.onBackPressed();
	}
	
	/**
	 * Play, pause and stop only send intents to the service, and the resulting state comes back
	 * through AudioServiceReceiver. Previous and next go to the service when it plays this
	 * playlist. Otherwise they only move the playlist's current index and redraw the list without
	 * starting playback.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Without a playlist, track index 0 is sent.
					intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
					startService(intent);

					Analytics.trackEvent("Radio", "Play", Radio43815.class.getSimpleName());
				}
			} 
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} 
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}	
			else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}		
					} else {
						Toast.makeText(Radio43815.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
					}
				}
			} 
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}		
					} else {
						Toast.makeText(Radio43815.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
					}			
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode mode = getPlaylistMode();
				// Any mode other than SEQUENTIAL counts as on, so the toggle switches it back to
				// SEQUENTIAL.
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the stored
				// value, which must be a RepeatMode constant name for valueOf to accept it.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
				}
			}
		}
	}
	
	/**
	 * The item id is the adapter position that onCreateContextMenu stored; adding positionOffset
	 * turns it into a playlist index. Unknown groups go to the superclass, and known groups return
	 * true even when their guard does nothing.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int position = item.getItemId();
		if (position != -1) {
			position += positionOffset;
			switch (item.getGroupId()) {
				case CONTEXT_TRACK_INFO:
				if (playlist != null) {
					final AudioItem track = playlist.getItem(position);
					if (track != null) {
						track.getTrackType().isLiveStream();
						// The item is stored before showDialog because onPrepareDialog for the
						// wait dialog reads pendingInfoItem to start the fetch.
						pendingInfoItem = track;
						showDialog(DIALOG_WAIT_TRACK_INFO);
					}
				}
				break;
				case CONTEXT_RINGTONE:
				if (ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
				case CONTEXT_NOTIFICATION_SOUND:
				if (notificationEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
				case CONTEXT_ALARM_SOUND:
				if (alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
					}
				break;
				case CONTEXT_SHARE:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem current = playlist.getItem(position);
						if (current != null) {
							String text = formatNowPlaying(current);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}
							
						    intent = new Intent(Intent.ACTION_SEND);
						    intent.setType("text/plain");
						    intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(Radio43815.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();					
						}
					} else {
						Toast.makeText(Radio43815.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
				// Live streams are skipped. When the cache service is bound it is called directly,
				// and otherwise a DOWNLOAD intent starts it, with the autoplay flag true here and
				// false for plain download.
				case CONTEXT_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					final AudioItem track = playlist.getItem(position);
					if (track != null) {
						if (track.isDownloadable()) {
							boolean live = track.getTrackType().isLiveStream();
							if (!live) {
								if (cacheService != null) {
									cacheService.downloadAudio(track.getUri(), false, true);
								} else {
									Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", track.getUri());
									intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", true);
									startService(intent);
								}
								Analytics.trackEvent("Radio", "Play", Radio43815.class.getSimpleName());
							}
						}
					}
				}
				break;
				case CONTEXT_DOWNLOAD:
				if (playlist != null) {
					final AudioItem track = playlist.getItem(position);
					if (track != null) {
						if (track.isDownloadable()) {
							boolean live = track.getTrackType().isLiveStream();
							if (!live) {
								if (cacheService != null) {
									cacheService.downloadAudio(track.getUri(), false, false);
								} else {
									Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", track.getUri());
									intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
				}
				break;
				case CONTEXT_CANCEL_DOWNLOAD:
				if (playlist != null && cacheService != null) {
					final AudioItem track = playlist.getItem(position);
					if (track != null) {
						cacheService.cancelDownload(track.getUri());
					}
				}
				break;
				case CONTEXT_PLAY_OGG:
				playTrack(position);
				Analytics.trackEvent("Radio", "Play", Radio43815.class.getSimpleName());
				break;
				case CONTEXT_PLAY_MP3:
				playTrack(position);
				Analytics.trackEvent("Radio", "Play", Radio43815.class.getSimpleName());
				break;
				// Pause and stop act only when the chosen row is the current track of the playlist
				// the service is playing; other rows are ignored.
				case CONTEXT_PAUSE_OGG:
				if (audioService != null && playlist != null) {
					boolean current = playlist.matches(audioService.getPlaylist());
					if (current && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
				case CONTEXT_STOP_OGG:
				if (audioService != null && playlist != null) {
					boolean current = playlist.matches(audioService.getPlaylist());
					if (current && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
				// For the current track, the service rewinds and the saved progress is cleared.
				// Any other row only has its saved progress cleared, which needs the cache
				// service. The list is redrawn only when something changed.
				case CONTEXT_RESET_POSITION:
				if (audioService != null && playlist != null) {
					boolean changed = false;
					boolean current = playlist.matches(audioService.getPlaylist());
					if (current && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.processRewindRequest();
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(position), 0);
						}
						changed = true;
					} else {
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(position), 0);
							changed = true;
						}
					}
					if (changed) {
						// refresh the list view
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}		
					}
				}
				break;				
				case CONTEXT_DELETE:
				if (playlist != null) {
					final AudioItem track = playlist.getItem(position);
					if (track != null) {
						// Like the download cases, a bound cache service is called directly and
						// otherwise a DELETE intent starts it.
						if (cacheService != null) {
							cacheService.deleteAudio(track.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", track.getUri());
							startService(intent);
						}
					}
				}
				break;
				default:
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Sets up the views and theme, restores the Bundle fields, then obtains a playlist. The
	 * playlist is either built directly from resources, loaded from the manager's saved file, or
	 * left to an expansion already in progress.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);

		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the ids from their own layout, which
			// findViewById relies on for play, pause and stop.
			viewStub.setInflatedId(-1);
			View inflated = viewStub.inflate();
			if (inflated != null) {
				TextView titleText = (TextView)inflated.findViewById(R.id.track_title);
				if (titleText != null) {
					try {
						// parseColor throws IllegalArgumentException for a malformed string; the
						// catch leaves the default text color.
						titleText.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			} else {
				viewStub.setVisibility(View.GONE);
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
			ActionBarHelper.configure(actionBar, false, layoutHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView list = getListView();
		
		registerForContextMenu(list);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio43815_background_image);				
		}
		View frosting = (View)findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB with alpha 0x7f, a roughly half-transparent dark gray over the background
			// image.
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean activityRestored = false;
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_INFO_VALUE);
			pendingInfoItem = savedInstanceState.getParcelable(PENDING_INFO_ITEM_VALUE);
			// A saved pending info item marks this as a restore in the middle of a track info
			// request, which later forces a fresh playlist load.
			if (pendingInfoItem != null) {
				activityRestored = true;
			}
			
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);

			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION); 
			trackScrollY = savedInstanceState.getInt(TRACK_INFO_Y, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_VALUE);
			if (statusText != null) {
				// Puts the restored title back before any service broadcast arrives.
				setTrackTitle(statusText);
			}
			
			refreshInProgress = savedInstanceState.getBoolean(START_PROGRESS_RUNNING);
			needsRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		
		pendingListRefresh = false;
		
		// While the manager is already expanding, no new load starts and the PLAYLIST_EXPANDED
		// broadcast supplies the playlist. Expandability is computed only on a fresh start,
		// because a restore already has it from the Bundle.
		if (Radio43815_PlaylistManager.isExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, 
						R.array.Radio43815_track_types, 
						R.array.Radio43815_track_files);
				needsRefreshAction = playlistExpandable;
			}
			if (Radio43815_PlaylistManager.isLoading(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Radio43815_track_types, 
					R.array.Radio43815_track_files);
			
			if (!playlistExpandable) {
				// not expandable: build the fixed playlist from the resources
				playlist = new PlaylistBuilder(this)
					.setName("Radio43815/radio_playlist_303239_315366_43815")
					.addTracks(Radio43815.this, 
							R.array.Radio43815_track_files, 
							R.array.Radio43815_track_titles, 
							R.array.Radio43815_track_descriptions, 
							R.array.Radio43815_track_types) 
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();	
				refreshList(list);
			} else {
				needsRefreshAction = true;
				// maxAge 0 is passed when restoring a track info request or dialog. Otherwise a
				// saved playlist up to 24 * 60 * 60 * 1000 = 86,400,000 ms (one day) old is
				// accepted.
				loadPlaylist(activityRestored || showingTrackInfo  ? 0 : 24 * 60 * 60 * 1000);
			}
		}
		// Makes the volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		ReceiverHelper.register(this);
				
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}
	
	/**
	 * Each item's id is the raw adapter position, without positionOffset; onContextItemSelected
	 * adds the offset back. Nothing is added for an invalid position.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		int position = info.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem track = playlist.getItem(position);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				menu.add(CONTEXT_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);					
			}
			// Unlike the other entries, ringtone also needs telephony, matching the check in
			// setRingtone.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(CONTEXT_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(CONTEXT_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);					
			}
			if (alarmEnabled) {
				menu.add(CONTEXT_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);					
			}
			if (shareEnabled) {
				menu.add(CONTEXT_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Managed dialogs are created once per id and reused, so only static setup belongs here.
	 * Content and fetching happen in onPrepareDialog on each show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_HIDDEN:
			dialog = DialogHelper.createDialog(this);
			break;
			case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogOkListener(this))
				.setOnCancelListener(new ProgressCancelListener2(this))
				.create();
			break;
			case DIALOG_WAIT_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new LoadCancelListener(this));
			break;
			default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}	

	/**
	 * The share provider is installed only when shareMenuEnabled is set, and otherwise the item is
	 * removed. The refresh item is kept only when needsRefreshAction is set, and any progress
	 * requested earlier is replayed on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		if (needsRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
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
		
		// Cancelling the fetch stops its listener from calling back into a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingInfoItem = null;
		
		audioService = null;
		
		// Clearing both drawables drops the references that keep the scaled background bitmap
		// alive.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indexes are ignored, but the superclass still gets the click.
		int index = position + positionOffset;
		
		if (index >= 0) {
			playTrack(index);

			Analytics.trackEvent("Radio", "Play", Radio43815.class.getSimpleName());
		}
			
		super.onListItemClick(l, v, position, id);
	}	
	
	/**
	 * Items that leave result false fall through to ActionBarHelper.handleMenuItem and then to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean result = false;
		switch (id) {
			case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			result = true;
			break;
			case R.id.refresh:
			// The scroll position is saved first so refreshList can restore it after the expanded
			// playlist arrives.
			savePlaylistState();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", Radio43815.class.getSimpleName());
			Analytics.trackEvent("Radio", "Refresh", null);
			result = true;
			break;
			case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;
			case R.id.goto_current_track:
			boolean found = false;
			if (playlist != null) {
				if (audioService != null) {
					
				}
			}
			if (!found) {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			result = true;
			break;
			// Shuffle items return false, so ActionBarHelper.handleMenuItem and the superclass also
			// see them.
			case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			result = false;
			break;
			case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			result = false;
			break;
			case R.id.repeat_mode_off:
			// result becomes whether a playlist exists; without one nothing changes and the item
			// passes on to the later handlers.
			if (result = playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			}
			break;
			case R.id.repeat_mode_single:
			if (result = playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			break;
			case R.id.repeat_mode_all:
			if (result = playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			break;
		}
		return result || 
			ActionBarHelper.handleMenuItem(this, item) ||
			super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		
        super.onPause();

        // Runs on every pause, so the scroll position and current track survive even if the
        // process is killed afterwards.
        savePlaylistState();
        
        retainingConfig = false;
	}
	
	/**
	 * For the info dialog, each field is hidden along with its heading and divider when empty, and
	 * filled and shown otherwise; the title instead falls back to a "no title" string. For the
	 * wait dialog, a fetch is started that suits the item's type.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
						titleText.setText(getString(R.string.track_has_no_title));
					} else {
						titleText.setText(trackInfoTitle);
					}
				}
				
				View artistHeading = (View)trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = (View)trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				} else {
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
				}

				View albumHeading = (View)trackInfoView.findViewById(R.id.album_heading);
				View albumLine = (View)trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				} else {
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
				}
				
				View yearHeading = (View)trackInfoView.findViewById(R.id.year_heading);
				View yearLine = (View)trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() == 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				} else {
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
				}

				View shoutcastHeading = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = (View)trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}					
				} else {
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
				}
				
				View descriptionHeading = (View)trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = (View)trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to the scroll view's queue, so it runs after this preparation
							// and the dialog's layout rather than immediately.
							scrollView.post(new ScrollRunnable2(this, scrollView));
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
		} else if (id == DIALOG_WAIT_TRACK_INFO) {
			// Live streams use RemoteInfoTask on the URI. Assets are opened as file descriptors,
			// with the playlist folder prefixed, so "a.mp3" in folder "music" becomes
			// "music/a.mp3". Other items use TrackInfoLoader on the URI.
			AudioItem item = pendingInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					pendingInfoItem = item;
					TrackInfoShoutcastListenerAlt listener = new TrackInfoShoutcastListenerAlt(this, item);
					RemoteInfoTask task = new RemoteInfoTask(listener);
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					pendingInfoItem = item;
					TrackInfoMediaMetadataListenerAlt listener = new TrackInfoMediaMetadataListenerAlt(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						trackInfoTask = task;
						try {
							String file = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								file = folder + '/' + file;
							}
							AssetFileDescriptor afd = getAssets().openFd(file);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingInfoItem = null;
							
							if (uiHandler != null) {
								uiHandler.post(new ErrorPoster(this, item));
							}
						}
					} else {
						TrackInfoLoader task = new TrackInfoLoader(listener);
						trackInfoTask = task;
						task.execute(item.getUri());								
					}
				}
			} else {
				// With no item to fetch, an error runnable is posted instead and the case is
				// reported to analytics.
				if (uiHandler != null) {
					uiHandler.post(new NullItemPoster(this));
				}
				Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_HIDDEN) {
			DialogHelper.prepareDialog(dialog);
		}
	}	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Only expandable playlists are refreshed on return. An EXPANDED status re-expands, SAVED
	 * reloads with a one-day maximum age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio43815_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else {
				if (status == PlaylistStatus.SAVED) {
					loadPlaylist(24 * 60 * 60 * 1000);
				}
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Applied once and then cleared, so later resumes do not reapply a stale scroll state.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set so a configuration change can be told apart until onPause clears it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE_KEY, listState);
		
		if (pendingInfoItem != null) {
			outState.putParcelable(PENDING_INFO_ITEM_VALUE, pendingInfoItem);
		}
		outState.putBoolean(SHOWING_INFO_VALUE, showingTrackInfo);
		
		// The scroll offset is read from the live dialog only while it is showing. Otherwise
		// TRACK_INFO_Y is not written, and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_Y, trackScrollY);
			}			
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		
		outState.putBoolean(START_PROGRESS_RUNNING, refreshInProgress);
		outState.putBoolean(NEED_REFRESH_ACTION, needsRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT_VALUE, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		
		sourceType = PodcastPreferences.getPlayerType(this);

		// Binds with a START intent when no bind is active or pending; playTrack reuses the same
		// connection.
		if (!bound && !bindPending) {
			bindPending = true;
			Intent intent = new Intent("com.mivorio.dev315366.app303239.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null, and onStop unregisters it and
		// nulls the field, so repeated start and stop cycles never register twice.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.Radio43815.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43815.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43815.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43815.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43815.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		// Refreshes controls from an already bound service, since broadcasts sent while stopped
		// were missed.
		updateNowPlaying();
		
		Analytics.startSession(this, "Radio");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// The save is skipped while the manager is already saving.
		if (playlistExpandable && !Radio43815_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (loader != null) {
			loader.cancel(true);
			loader = null;
		}
		
		// Unbinds only a completed bind. A bind still pending keeps bindPending set, which stops
		// onStart from binding again.
		if (bound) {
			unbindService(playerConnection);
			bound = false;
			bindPending = false;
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
		
		// Cached views are dropped so later lookups find them again through findViewById.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		ActivityTracker.onStop(this);
		
		Analytics.endSession(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		if (audioService != null) {
		}
	}
	
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio43815 activity;
		
		@Override
        public void onReceive(Context context, Intent intent) {
			// cache service broadcasts are not acted on here
        }
	}
	
	/**
	 * Every broadcast is ignored unless the service is playing this activity's playlist, so
	 * another playlist's playback never changes this screen.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Radio43815 activity;
		
		public AudioServiceReceiver(Radio43815 activity) {
			this.activity = activity;
		}
		
		@Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (activity.isPlayingThisPlaylist()) {
				if ("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED".equals(action)) {
					String value = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.STATE");
					int playerType = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 0);
					// The STATE extra must be the name of a PlaybackState constant; valueOf
					// rejects anything else.
					PlaybackState state = PlaybackState.valueOf(value);
					switch (state) {
						case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());								
						}
						activity.updateControls(true);
						if (activity.progressTimer != null && activity.currentTimeView != null) {
							activity.progressTimer.start();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
						case Playing:
						activity.updateNowPlaying();
						activity.updateControls(true);
						if (activity.progressTimer != null && activity.currentTimeView != null) {
							activity.progressTimer.start();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
						case Paused:
						activity.updateControls(false);
						if (activity.progressTimer != null) {
							activity.progressTimer.stop();
						}
						break;
						// Resets the seek bar and time, and clears the title unless it already
						// shows the no_track text. The progress timer keeps running in this state.
						case Stopped:
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");

						activity.updateControls(false);

						if (activity.progressTimer != null && activity.currentTimeView != null) {
							activity.progressTimer.start();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					}
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						int position = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setTimeText(TimeFormatter.format(position));
					} else {
						int position = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
						activity.setTimeText(TimeFormatter.format(position));
					}
				} else if ("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String track = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");
					// Empty text becomes the no_track string. Non-empty text is blanked while the
					// service is stopped, unless the title already shows no_track, which matches
					// how the Stopped branch clears it.
					if (track == null || track.length() == 0) {
						track = activity.getString(R.string.no_track);
					} else {
						if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							track = "";
						}
					}
					activity.setTrackTitle(track);
				} else if ("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED".equals(action)) {
					// nothing to update for a track change
				} else if ("com.mivorio.dev315366.app303239.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE");
					if (message != null) {
						activity.setTrackTitle(message);
					}
				}
			}
        }
	}
	
	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio43815 activity;
		
		public SetRingtoneReceiver(Radio43815 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// no feedback is shown for either result
			if ("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
	
	/**
	 * Replaces the activity's playlist when the manager finishes loading or expanding. A missing
	 * saved playlist triggers an expansion, and an expansion error hides the refresh progress.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio43815 activity;
		
		public PlaylistManagerReceiver(Radio43815 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app303239.Radio43815.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean hasSameService = false;
				if (activity.audioService != null) {
					Playlist temp = activity.audioService.getPlaylist();
					// Compared against the old playlist before it is replaced. A service with no
					// playlist counts as the same, so it is given the new one.
					hasSameService = temp == null || temp.matches(activity.playlist);
				}
				RepeatMode mode = RepeatMode.OFF;
				// Read before the swap, so the new playlist inherits the old playlist's mode while
				// repeat is reset to OFF.
				PlaylistMode playMode = activity.getPlaylistMode();
				Playlist newPlaylist = Radio43815_PlaylistManager.getPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(mode);
					activity.playlist.setPlaylistMode(playMode);
					activity.syncServicePlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					// The loaded playlist is written back through the manager after syncing.
					activity.savePlaylist();
					
					// hasSameService can only be true when audioService was non-null above.
					if (hasSameService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();					
					}
					
					activity.updateNowPlaying();
					if (activity.audioService != null) {
						if (activity.isPlayingThisPlaylist()) {
							// stop the progress blink while the service is paused
							if (activity.audioService.getState() == PlaybackState.Paused) {
								if (activity.progressTimer != null) {
									activity.progressTimer.stop();
								}
							}
						}			
					}
				}
			} else if ("com.mivorio.dev315366.app303239.Radio43815.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No usable saved playlist, so one is built from the resource arrays instead.
				activity.expandPlaylist();
			} else if ("com.mivorio.dev315366.app303239.Radio43815.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean hasSameService = false;
				if (activity.audioService != null) {
					Playlist temp = activity.audioService.getPlaylist();
					hasSameService = temp == null || temp.matches(activity.playlist);
				}
				RepeatMode mode = RepeatMode.OFF;
				PlaylistMode playMode = activity.getPlaylistMode();
				Playlist newPlaylist = Radio43815_PlaylistManager.getPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(mode);
					activity.playlist.setPlaylistMode(playMode);
					// No savePlaylist here, because expandPlaylist asks the manager to save after
					// expanding.
					activity.syncServicePlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					
					if (hasSameService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();					
					}
				}
				
				activity.hideRefreshProgress();
			} else if ("com.mivorio.dev315366.app303239.Radio43815.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// nothing to do once the playlist is saved
			} else if ("com.mivorio.dev315366.app303239.Radio43815.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS");
				if (status != null) {
					// The STATUS extra must name a PlaylistStatus constant. Only ERROR_EXPANDING
					// hides the refresh progress started by expandPlaylist.
					PlaylistStatus result = PlaylistStatus.valueOf(status);
					switch (result) {
						case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
						default:
						break;
					}
				}
			}
		}
	}
}
