/*
 * A list screen for a radio playlist, with play, pause and stop controls, track context menus and
 * a track-info dialog. The playlist is either built directly from resource arrays or loaded,
 * expanded and saved through the Radio43821_PlaylistManager service. That service's results come
 * back as broadcasts to PlaylistManagerReceiver. onStart binds AudioService and registers three
 * receivers, and onStop unbinds and unregisters them. AudioServiceReceiver pushes playback changes
 * into the title, buttons, seek bar and ticker. Playback commands go to the service as intents
 * built from its own action names. Shuffle and repeat modes persist in a shared preference file,
 * and list scroll position in this activity's own preferences.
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

public class Radio43821 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DLG_ERROR = 0;
	private static final int DLG_TRACK_INFO_PROGRESS = 3;
	private static final int DLG_TRACK_INFO = 2;

	/**
	 * Context menu group ids. onContextItemSelected switches on the group and reads the list
	 * position from the item id. onCreateContextMenu adds TRACK_INFO, RINGTONE,
	 * NOTIFICATION_SOUND, ALARM_SOUND and SHARE.
	 */
	private static final int MENU_RINGTONE = 1;
	private static final int MENU_NOTIFICATION_SOUND = 2;
	private static final int MENU_ALARM_SOUND = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_TRACK_INFO = 6;
	private static final int MENU_DOWNLOAD_AUTO_PLAY = 11;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_PLAY = 14;
	private static final int MENU_PLAY_OFFLINE = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_RESET = 18;
	private static final int MENU_DELETE_DOWNLOAD = 19;

	/**
	 * List position, list top, current track and player state go to getPreferences. Playlist and
	 * repeat modes go to the shared com.mivorio.dev315366.app303239.AudioActivity file.
	 */
	private static final String PREF_LIST_INDEX = "listIndex";
	private static final String PREF_LIST_TOP = "listTop";
	private static final String PREF_CURRENT_TRACK = "currentTrack";
	private static final String PREF_PLAYER_STATE = "playerState";
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

	/**
	 * RingtoneManager type constants passed to SetRingtoneService and ringtoneTypeName.
	 */
	private static final int RINGTONE = RingtoneManager.TYPE_RINGTONE;
	private static final int NOTIFICATION_SOUND = RingtoneManager.TYPE_NOTIFICATION;
	private static final int ALARM_SOUND = RingtoneManager.TYPE_ALARM;

	/**
	 * Flags and theme helper shared by every instance of this activity.
	 */
	private static boolean defaultEnabled = true;
	private static ThemeHelper themeProvider = new ThemeHelper();

	private Radio43821$PlaylistManagerReceiver playlistManagerReceiver;
	private RadioCacheRefreshTask playlistLoadTask;
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * True when the playlist comes from the manager service instead of being built locally; it
	 * gates saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next refreshList with a bound service starts track 0 if the service is idle or
	 * stopped on another playlist.
	 */
	boolean refreshPending;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List scroll state from the saved bundle, restored once in onResume and then cleared.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Records a progress request made before the refresh menu item existed; onCreateOptionsMenu
	 * applies it.
	 */
	private boolean refreshProgressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to a list position to get the playlist index.
	 */
	private int listOffset;
	Playlist playlist;
	PendingAction pendingTask;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text given to setTrackTitle. It is saved across recreation, and the receivers compare
	 * it with the no_track placeholder.
	 */
	String statusText;
	AudioService audioService;
	private Radio43821$AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private Radio43821$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 until onCreate resolves the theme, so the theme is looked up only once per instance.
	 */
	int themeId = -1;
	private PlayerType playerSource = PlayerType.STREAM;
	private Toast lastToast = null;
	/**
	 * Cleared in onStop after unbinding; it decides whether playTrack binds again.
	 */
	boolean audioServiceConnected = false;
	/**
	 * Set when bindService is called, which keeps onStart from binding a second time before the
	 * connection reports back.
	 */
	private boolean bindRequested = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;
	boolean timeHidden = false;
	/**
	 * Posts error and toast runnables from onPrepareDialog so they run after dialog preparation
	 * returns.
	 */
	private final Handler uiHandler = new Handler();
	private int lastRotation = -1;
	/**
	 * Connection callbacks and ticker helpers hold this activity so they can update its fields and
	 * views.
	 */
	private ServiceConnection playerConnection = new SecondaryPlaybackConnection(this);
	private ServiceConnection cacheConnection = new SecondaryCacheConnection(this);
	ProgressTimer ticker = new ProgressTimer(new SecondaryIndicatorBlinker(this));
	Runnable updateTimeRunnable = new SecondaryProgressUpdater(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls stub inflates radio_controls; with NO_ID as inflated id, the inflated root
		// keeps the id from its own layout.
		ViewStub controlPanel = (ViewStub) findViewById(R.id.music_controls);
		if (controlPanel != null) {
			controlPanel.setLayoutResource(R.layout.radio_controls);
			controlPanel.setInflatedId(View.NO_ID);
			View panel = controlPanel.inflate();
			if (panel == null) {
				controlPanel.setVisibility(View.GONE);
			} else {
				TextView title = (TextView) panel.findViewById(R.id.track_title);
				if (title != null) {
					try {
						// parseColor throws IllegalArgumentException on a malformed string; it is
						// ignored, leaving the layout's default title color.
						int color = android.graphics.Color.parseColor("#bebebe");
						title.setTextColor(color);
					} catch (IllegalArgumentException ex) {
					}
					
				}
			}
		}

		// Buttons are found lazily and null-checked so a layout without one of them still works.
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

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeProvider.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView list = getListView();

		registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio43821_background_image);
		}

		View frosting = (View) findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB colour with alpha 0x7f: a half-transparent dark grey laid over the background
			// image.
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean trackInfoActive = false;

		// Restores what onSaveInstanceState stored; the keys here must match the ones written
		// there.
		if (savedInstanceState != null) {

			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A track-info fetch in progress or a visible track-info dialog both count as active.
			trackInfoActive = trackInfoItem != null || showingTrackInfo;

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
			
			refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Cleared so that building the list during creation does not start playback.
		refreshPending = false;

		// Three paths. When the manager is idle and the playlist is expandable, the playlist is
		// loaded through the service. When it is not expandable, it is built here from four
		// resource arrays and shown at once. When the manager is busy, only the flags are restored
		// and the playlist arrives later by broadcast.
		if (!Radio43821_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio43821_track_types, R.array.Radio43821_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// One day in milliseconds, sent as MAX_AGE_MILLISECS. It drops to 0 when a
				// track-info dialog is being restored.
				long maxAge = DateUtils.DAY_IN_MILLIS;
				if (showingTrackInfo || trackInfoActive) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			} else {
				PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
				playlist = playlistBuilder
					.setName("Radio43821/radio_playlist_303239_315366_43821")
					.addTracks(this, R.array.Radio43821_track_files, R.array.Radio43821_track_titles, R.array.Radio43821_track_descriptions, R.array.Radio43821_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				refreshList(list);
			}
		} else {
			// Only on a fresh start; after recreation, the values restored from the bundle are
			// kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio43821_track_types, R.array.Radio43821_track_files);
				needRefreshAction = playlistExpandable;
			}
			// A recreated screen picks up the spinner of an expansion that is still running.
			if (Radio43821_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		AppInitializer.init(this);		

		// Remembers the display rotation at creation time.
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// info.position is the list row; adding listOffset gives the playlist index used to check
		// and fetch the item. With offset 0, row 3 is index 3.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// The item id carries the raw list position, and onContextItemSelected adds
				// listOffset again.
				menu.add(MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// hasPhoneService also returns true when no TelephonyManager is available.
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(MENU_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(MENU_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share provider gets an intent built now, so its text reflects the track at menu
		// creation time.
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);

		// The refresh item exists only for expandable playlists; a progress request stored earlier
		// by showRefreshProgress is applied now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		// An item id of -1 did not come from this list's context menu and goes straight to the
		// superclass.
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {
				case MENU_TRACK_INFO:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							boolean stream = audioItem.getTrackType().isLiveStream();
							trackInfoItem = audioItem;
							// trackInfoItem must be set first: onPrepareDialog for the progress
							// dialog starts the fetch from it.
							showDialog(DLG_TRACK_INFO_PROGRESS);
						}
					}
					break;

				case MENU_RINGTONE:
					if (ringtoneEnabled) {
						// The stored list position plus listOffset is the playlist index
						// setRingtone validates.
						setRingtone(index, RINGTONE);
					}
					break;

				case MENU_NOTIFICATION_SOUND:
					if (notificationEnabled) {
						setRingtone(index, NOTIFICATION_SOUND);
					}
					break;

				case MENU_ALARM_SOUND:
					if (alarmEnabled) {
						setRingtone(index, ALARM_SOUND);
					}
					break;

				case MENU_SHARE:
					if (shareEnabled) {
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String describeTrack = describeTrack(audioItem);
								// describeTrack always wraps its text in the listening_to string;
								// the empty-text fallback uses the app title instead.
								String statusText = describeTrack;
								if (statusText.length() == 0) {
									statusText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
								}
								Intent shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, statusText);
								startActivity(shareIntent);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					break;

				// Only downloadable, non-live items are fetched. A bound cache service is called
				// directly; otherwise the service is started with a DOWNLOAD intent whose AUTOPLAY
				// extra is true here.
				case MENU_DOWNLOAD_AUTO_PLAY:
					if (playlist != null) {
						int playlistIndex = index;

						AudioItem audioItem = playlist.getItem(playlistIndex);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadAudio(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", true);
								startService(intent);
							}
							Analytics.trackEvent("Radio", "Play", "Radio43821");
						}
					}
					break;

				// Same as the auto-play download but with AUTOPLAY false.
				case MENU_DOWNLOAD:
					if (playlist != null) {
						int playlistIndex = index;

						AudioItem audioItem = playlist.getItem(playlistIndex);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadAudio(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;

				// Cancelling needs the bound cache service; nothing happens without it.
				case MENU_CANCEL_DOWNLOAD:
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;

				// Deletes through the bound cache service, or starts the service with a DELETE
				// intent.
				case MENU_DELETE_DOWNLOAD:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteAudio(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;

				case MENU_PLAY:
					playTrack(index);
					Analytics.trackEvent("Radio", "Play", "Radio43821");
					break;

				case MENU_PLAY_OFFLINE:
					playTrack(index);
					Analytics.trackEvent("Radio", "Play", "Radio43821");
					break;

				// Pause, stop and reset reach the service only when it holds this playlist and the
				// chosen row is its current track.
				case MENU_PAUSE:
					if (audioService != null && playlist != null) {
						boolean isThisPlaylist = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (isThisPlaylist) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;

				case MENU_STOP:
					if (audioService != null && playlist != null) {
						boolean isThisPlaylist = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (isThisPlaylist) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;

				// For the current track, the service rewinds and its cached progress is zeroed.
				// For any other track, only the cached progress is zeroed. The list is redrawn
				// only when something changed.
				case MENU_RESET: {
					boolean refreshList = false;
					if (audioService != null && playlist != null) {
						boolean isThisPlaylist = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (isThisPlaylist) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.processRewindRequest();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(index), 0);
							}
							refreshList = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
							refreshList = true;
						}
					}

					if (refreshList) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
					break;

				// Unknown groups return the superclass result directly and skip setting handled to
				// true.
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		AudioService tracer = this.audioService;

		// Any running track-info fetch is cancelled and the item dropped, so no fetch result is
		// applied after destruction.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;

		this.audioService = null;

		// Drops the background bitmap drawables loaded in onCreate.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Only non-negative playlist indexes are played.
		int index = position + listOffset;

		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio43821");
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stored under listState and read back by onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is captured only while the track-info dialog is visible.
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// Written under the same keys that onCreate reads.
		outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);

		outState.putBoolean("NeedRefreshAction", needRefreshAction);

		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {

		super.onStart();

		ActivityTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playerSource = PodcastPreferences.getPlayerType(this);

		// Binds once per start. The PLAYER_TYPE extra is 3, the same value the play button sends.
		if (!audioServiceConnected && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev315366.app303239.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null; onStop unregisters and clears
		// it, so every start/stop pair registers it exactly once.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio43821$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Radio43821$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.Radio43821.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43821.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43821.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43821.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43821.PlaylistManager.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio43821$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Does nothing until the service is bound and holds this playlist.
		updateNowPlaying();

		Analytics.startSession(this, "Radio");
	}

	@Override
	protected void onStop() {

		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving.
		if (playlistExpandable) {
			if (!Radio43821_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}

		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}

		// Both flags are reset so the next onStart binds again.
		if (audioServiceConnected) {
			unbindService(playerConnection);
			audioServiceConnected = false;
			bindRequested = false;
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

		// Dropped view references are looked up again by setTrackTitle and resetProgress.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		ActivityTracker.onStop(this);

		Analytics.endSession(this);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService tracer = this.audioService;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists reload. An EXPANDED status expands again and SAVED reloads
		// with a one-day maximum age; other statuses change nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio43821_PlaylistManager.getStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saves list scroll position and playlist state on every pause, for refreshList and later
		// starts.
		savePlaybackState();
		retainingConfig = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The list scroll state is applied once and cleared so later resumes keep the current
		// scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {

			case DLG_TRACK_INFO_PROGRESS: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// The cancel listener handles the user backing out of the info fetch.
				progressDialog.setOnCancelListener(new RadioTaskCancelListener(this));
			}
			break;

			case DLG_TRACK_INFO:
				// The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState
				// can find its children.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog =
					new AlertDialog.Builder(this)
							.setTitle(R.string.track_info_dialog_title)
							.setView(trackInfoView)
							.setPositiveButton(android.R.string.ok, new RadioDismissClickListener(this))
							.setOnCancelListener(new SecondaryDismissListener(this))
							.create();
				break;

			case DLG_ERROR:
				dialog = DialogHelper.createDialog(this);
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {

			// Each section shows heading, divider and text only when its field is non-empty;
			// otherwise all three are hidden. A missing title shows the track_has_no_title text
			// instead.
			case DLG_TRACK_INFO: {
				if (showingTrackInfo && trackInfoView != null) {
					TextView item;

					item = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (item != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							item.setText(trackInfoTitle);
						} else {
							item.setText(getString(R.string.track_has_no_title));
						}
					}
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					item = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (item != null) {
							item.setText(trackInfoArtist);
							item.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (item != null) {
							item.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					item = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (item != null) {
							item.setText(trackInfoAlbum);
							item.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (item != null) {
							item.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					item = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (item != null) {
							item.setText(trackInfoYear);
							item.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (item != null) {
							item.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					item = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (item != null) {
							item.setText(trackInfoShoutcast);
							item.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (item != null) {
							item.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					item = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (item != null) {
							item.setText(trackInfoDescription);
							item.setVisibility(View.VISIBLE);

							// The scroll restore is posted so it runs after the description text
							// has been laid out.
							ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scroller != null) {
								scroller.post(new RadioScrollRunnable(this, scroller));
							}
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (item != null) {
							item.setVisibility(View.GONE);
						}
					}
				}
			}
			break;

			// Preparing the progress dialog starts the fetch. Live streams go to RemoteInfoTask
			// with the URI, assets to AssetInfoTask with an opened descriptor, and other tracks to
			// TrackInfoLoader with the URI. Each callback receives the item.
			case DLG_TRACK_INFO_PROGRESS: {
				AudioItem audioItem = trackInfoItem;

				if (audioItem != null) {

					PlayerType playerType = audioItem.getTrackType();

					trackInfoItem = audioItem;

					if (playerType.isLiveStream()) {
						SecondaryMetadataCallback callback = new SecondaryMetadataCallback(this, audioItem);
						RemoteInfoTask task = new RemoteInfoTask(callback);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					} else {
						SecondaryTrackInfoCallback callback = new SecondaryTrackInfoCallback(this, audioItem);

						if (audioItem.isAsset()) {
							AssetInfoTask task = new AssetInfoTask(callback);
							trackInfoTask = task;

							try {
								String path = audioItem.getUri();
								// A non-empty playlist folder prefixes the asset path: folder
								// audio and uri a.mp3 open audio/a.mp3.
								String folder = playlist != null ? playlist.getFolder() : null;
								if (folder != null && !"".equals(folder)) {
									path = folder + "/" + path;
								}
								AssetFileDescriptor afd = getAssets().openFd(path);
								task.execute(afd);
							} catch (IOException e) {
								e.printStackTrace();
								trackInfoTask = null;
								trackInfoItem = null;
								if (uiHandler != null) {
									uiHandler.post(new SecondaryTrackInfoErrorTask(this, audioItem));
								}
							}
						} else {
							TrackInfoLoader task = new TrackInfoLoader(callback);
							trackInfoTask = task;
							task.execute(audioItem.getUri());
						}
					}
				} else {
					// Without an item there is nothing to fetch; a toast is posted and the error
					// is logged as an analytics event.
					if (uiHandler != null) {
						uiHandler.post(new SecondaryInfoToast(this));
					}
					Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
				}
			}
			break;

			case DLG_ERROR:
				DialogHelper.prepareDialog(dialog);
				break;

		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			if (id == R.id.play) {
				Intent intent;

				// The service receives the current playlist before playing. The intent carries the
				// playlist's current index, or 0 when there is no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
				}

				if (audioService != null) {
					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int index = 0;
					if (playlist != null) {
						index = playlist.getCurrentIndex();
					}
					intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", index);
					intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
					startService(intent);
					Analytics.trackEvent("Radio", "Play", "Radio43821");
				}

			} else if (id == R.id.pause) {

				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {

				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service plays this playlist, previous and next go to it. Otherwise only
				// the local selection moves and the list is redrawn.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between sequential and shuffle, showing the new state as a toast.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the
				// stored mode. valueOf throws IllegalArgumentException if the stored name is not a
				// RepeatMode constant.
				SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", Context.MODE_PRIVATE);
				RepeatMode repeat = RepeatMode.valueOf(repeatPrefs.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
				switch (repeat) {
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		boolean handled;

		switch (id) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;

			case R.id.refresh:
				// Scroll position and state are saved before the manager re-expands the playlist.
				savePlaybackState();
				expandPlaylist();
				Analytics.trackEvent("Radio", "Refresh", "Radio43821");
				Analytics.trackEvent("Radio", "Refresh", null);
				handled = true;
				break;

			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;

			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				// Shuffle items report false so ActionBarHelper and the superclass still see them.
				handled = false;
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;

			// Repeat items count as handled only when a playlist exists.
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
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;

			default:
				handled = false;
				break;
		}

		// An unhandled item goes to ActionBarHelper first, then to the superclass.
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Builds Title (Artist, Album, Year), skipping empty parts, and appends the URI when it is
	 * shareable. Example: title Song, artist A, year 1999 gives Song (A, 1999). Without a title,
	 * the URI alone is used, or an empty string. The result is always wrapped in the listening_to
	 * string.
	 */
	private String describeTrack(AudioItem item) {
		String describeTrack = "";
		if (item != null) {
			describeTrack = item.getTitle();
			if (describeTrack == null || describeTrack.length() <= 0) {
				describeTrack = item.getUri();
				if (describeTrack == null || describeTrack.length() <= 0) {
					describeTrack = "";
				} else {
					describeTrack = item.getUri();
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);

				if (hasArtist || hasAlbum || hasYear) {
					describeTrack += " (";
					if (hasArtist) {
						describeTrack += artist;
						if (hasAlbum) {
							describeTrack += ", " + album;
						}
						if (hasYear) {
							describeTrack += ", " + year;
						}
					} else if (hasAlbum) {
						describeTrack += album;
						if (hasYear) {
							describeTrack += ", " + year;
						}
					} else if (hasYear) {
						describeTrack += year;
					}
					describeTrack += ")";
				}

				if (item.hasShareableUri()) {
					if (describeTrack.length() > 0) {
						describeTrack += " ";
					}
					describeTrack += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, describeTrack);
	}

	private void setRingtone(int position, final int type) {

		// External storage must be mounted. Live streams are refused, and the ringtone type also
		// needs phone service. Otherwise SetRingtoneService gets the item, the playlist folder and
		// the type, and reports back by broadcast.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			if (playlist != null) {
				AudioItem audioItem = null;
				// An invalid index leaves the item null and shows the could-not-get-item toast.
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				} else {
					audioItem = null;
				}
				if (audioItem != null) {
					PlayerType playerType = audioItem.getTrackType();
					if (playerType.isLiveStream()) {
						String message =
							getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && type == RINGTONE) {
						String message = getString(R.string.unable_to_set_ringtone_on_wifi);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String message =
				getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	private void loadPlaylist(long maxAge) {
		// The manager loads Radio43821_playlist.json subject to maxAge and answers with
		// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		Intent loadIntent = new Intent("com.mivorio.dev315366.app303239.Radio43821.PlaylistManager.action.LOAD", null, this, Radio43821_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43821_playlist.json");
		loadIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadIntent);
	}

	void refreshList(ListView list) {
		if (list != null) {
			// The adapter is created once; later calls only give it the new playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43821));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the scroll position saved by savePlaybackState, or the top of the list when
			// nothing was saved.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt(PREF_LIST_INDEX, 0);
				int listTop = prefs.getInt(PREF_LIST_TOP, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (refreshPending && playlist != null && audioService != null) {
				boolean same = playlist.matches(audioService.getPlaylist());
				// Parsed as isIdle() || (isStopped() && !same): play track 0 if the service is
				// idle, or stopped on another playlist.
				if (audioService.isIdle() || audioService.isStopped() && !same) {
					playTrack(0);
				}
				refreshPending = false;
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track selected when the playlist is a different instance.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				Playlist.prepareComparison();
				// The service's playlist is compared with the activity's current field, not with
				// newPlaylist. When they are equal, the index mapping is skipped and only state
				// and hand-over run.
				if (!audioPlaylist.isEqualTo(playlist)) {
					// A service playlist that does not match the new one is left alone, and
					// nothing is handed over.
					if (!audioPlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's index is kept while it still points at the service's current
					// item. Otherwise the item is searched for in the new playlist, first by
					// identity and then by URI. An index of -1 leaves the new playlist's selection
					// unchanged.
					int index = audioPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameItem(audioPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes over the service's playback state so its rows render
				// correctly.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * The mode is applied to both the activity and service playlists and persisted, so
	 * getPlaylistMode returns it later. A toast is shown only for a non-empty description.
	 */
	private void setPlaylistMode(PlaylistMode mode, String descriptinon) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist audioServicePlaylist = null;
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		if (descriptinon != null && descriptinon.length() > 0) {
			showToast(descriptinon);
		}
	}

	/**
	 * The mode goes to the service, the playlist and the shared preferences that the repeat button
	 * reads.
	 */
	private void setRepeatMode(RepeatMode mode, String description) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (description != null && description.length() > 0) {
			showToast(description);
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// A single Toast is reused, so rapid toggles replace its text instead of queueing
			// several toasts.
			if (lastToast == null) {
				lastToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (lastToast != null) {
				lastToast.setText(message);
				lastToast.show();
			}
		}
	}

	void updatePlayPauseButtons(boolean showPause) {
		boolean enablePauseButton = false;
		if (showPause) {
			// The pause button appears only when asked for and the service is playing this
			// playlist; play and pause are never visible together.
			enablePauseButton = isPlayingPlaylist();
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (enablePauseButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (enablePauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns whether a cached copy of the given audio file exists.
	 */
	boolean isCached(String uri) {
		// A null or empty URI, or an unbound cache service, gives false without checking the file
		// system.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	void playTrack(int index) {
		if (playlist != null) {
			// The current index is set first, so the playlist handed to the service already
			// selects the track.
			playlist.setCurrentIndex(index);
		}

		// The adapter must be set and hold a non-null item at this index; otherwise nothing is
		// sent.
		boolean canPlay = ((AudioItem) getListAdapter().getItem(index)) != null;
		if (canPlay && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();

			audioService.setAutoPlay(false);

			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", index);
			startService(playIntent);

			// Clearing the view makes updateNowPlaying set the title again, since it only sets the
			// title while the view is null.
			trackTitleView = null;

			// Without a connection, the service is bound with the play intent; the connection
			// callback then takes over.
			if (!audioServiceConnected) {
				bindRequested = true;
				bindService(playIntent, playerConnection, BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	void setElapsedTime(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	private String ringtoneTypeName(int type) {
		switch (type) {
			case RINGTONE:
				return getString(R.string.ringtone);
			case NOTIFICATION_SOUND:
				return getString(R.string.notification_sound);
			case ALARM_SOUND:
				return getString(R.string.alarm_sound);
		}
		// Any type other than the three RingtoneManager constants throws.
		throw new IllegalArgumentException("Invalid type: " + type);
	}

	void setTrackTitle(String status) {

		// The text is stored even when no title view exists, so it survives onSaveInstanceState.
		statusText = status;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(status);
		}
	}

	final void expandPlaylist() {

		Intent expandIntent =
			new Intent("com.mivorio.dev315366.app303239.Radio43821.PlaylistManager.action.EXPAND", null,
					getApplicationContext(),
					Radio43821_PlaylistManager.class);

		// The playlist built here has a name and modes but no tracks. The manager fills it from
		// the resource array ids in the intent, saves it afterwards, and replies with
		// PLAYLIST_EXPANDED.
		PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
		Playlist tracks = playlistBuilder
			.setName("Radio43821/radio_playlist_303239_315366_43821")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();

		if (tracks != null) {
			Radio43821_PlaylistManager.setCurrentPlaylist(tracks);
			expandIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43821_track_files);
			expandIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43821_track_titles);
			expandIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43821_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43821_track_types);
			expandIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43821_playlist.json");
			expandIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView list = getListView();
			refreshList(list);
		}
	}

	final PlaylistMode getPlaylistMode() {
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", Context.MODE_PRIVATE);
		// The stored mode wins, then the activity's playlist, then the service's, with SEQUENTIAL
		// as the default. valueOf throws IllegalArgumentException for a stored name that is not a
		// PlaylistMode constant.
		String saved = prefs.getString(PREF_PLAYLIST_MODE, null);
		PlaylistMode mode = saved != null ? PlaylistMode.valueOf(saved) : null;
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

	private void savePlaybackState() {
		// Records the first visible row and its pixel offset. Row 5 scrolled 20 pixels off the top
		// stores 5 and -20, which setSelectionFromTop(5, -20) restores.
		int firstPosition = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		int top = 0;
		if (firstView != null) {
			top = firstView.getTop();
		}

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(PREF_LIST_INDEX, firstPosition);
				editor.putInt(PREF_LIST_TOP, top);
				// Player state and current index are stored only when a playlist exists.
				if (playlist != null) {
					editor.putString(PREF_PLAYER_STATE, playlist.getPlayerState().name());
					editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// True only when the service is bound and holds a playlist matching this one; receivers
		// and controls use it to ignore other playlists.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	void startTicker() {
		// Without the time view the ticker is not started; starting it also makes the time
		// visible.
		if (ticker != null && timeCurrentView != null) {
			ticker.start();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasPhoneService() {
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having phone service.
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private Intent buildShareIntent() {
		String statusText = "";
		// When the service has a track, the text is listening_to plus its now-playing text,
		// followed by a shareable URI. The no_track placeholder is skipped. Otherwise the
		// playlist's current item is described, and the app title is the last fallback.
		if (audioService != null && audioService.hasCurrentTrack()) {

			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				if (!nowPlaying.equals(getString(R.string.no_track))) {
					statusText = getString(R.string.listening_to, nowPlaying);
				}
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasShareableUri()) {
				if (statusText.length() > 0) {
					statusText += " ";
				}
				statusText += item.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem currentItem = playlist.getCurrentItem();
				statusText = describeTrack(currentItem);
			}
		}

		if (statusText.length() == 0) {
			statusText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, statusText);
		return shareIntent;
	}

	private void showRefreshProgress() {
		// If the refresh item does not exist yet, the request is remembered for
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}
	}

	void resetProgress() {
		// Finds the seek bar again after onStop dropped it.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setElapsedTime("0:00");
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clearing the pending flag keeps a later onCreateOptionsMenu from showing the spinner
		// again.
		refreshProgressPending = false;
	}

	final void updateNowPlaying() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is set only while no title view is cached, which is the case after
				// onStop or playTrack.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				// A position of -1 shows 0:00.
				if (position != -1) {
					setElapsedTime(TimeFormatter.format(position));
				} else {
					setElapsedTime("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					// While playing, the time updater is scheduled to run after one second.
					timeCurrentView.postDelayed(updateTimeRunnable, 1000L);
				}
			} else {
				setElapsedTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev315366.app303239.Radio43821.PlaylistManager.action.SAVE", null, this, Radio43821_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43821_playlist.json");
		// The manager's current playlist is set before the intent is sent, because the intent
		// carries only the file name.
		Radio43821_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	void stopTicker() {
		// Stops the ticker started by startTicker; the time view keeps its last text.
		if (ticker != null) {
			ticker.stop();
		}
	}
}
