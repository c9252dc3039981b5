/*
 * Runs a radio track list screen that plays a playlist through a bound AudioService and keeps its
 * play, pause and stop controls, seek bar, elapsed time and title in step with that service. The
 * playlist is either built at once from resource arrays or loaded and expanded by the
 * Radio43824_PlaylistManager service. That manager hands the result over through its static
 * getPlaylist and announces it by broadcast to PlaylistManagerReceiver, which swaps the playlist
 * in, passes it to the audio service and redraws the list. AudioServiceReceiver turns playback
 * broadcasts into control updates, but only while the service is on this screen's playlist.
 * onStart binds the service and registers all three receivers, and onStop undoes both, so updates
 * arrive only while the screen is started.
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
import android.graphics.Color;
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
 * onCreate attaches this click handler to the play, pause and stop buttons; onClick also handles
 * previous, next, shuffle and repeat views if they are wired to it.
 */
public class Radio43824 extends SherlockListActivity implements View.OnClickListener {
  /**
   * Checks, in this order, that external storage is mounted, that a playlist exists, that the
   * position is valid, that the item is not a live stream, and that a phone is present when a
   * ringtone is wanted. Each failed check shows a long toast and stops. Only when every check
   * passes is SetRingtoneService started with the item, the playlist folder and the type.
   * ringtoneType must be one of the three RingtoneManager types, because the error messages also
   * call getTypeLabel, which throws on anything else.
   */
  private void setAsRingtoneOrSound(int position, int ringtoneType) {
    // "mounted" is the value of Environment.MEDIA_MOUNTED, so shared storage must be writable
    // before a sound is handed on.
    if ("mounted".equals(Environment.getExternalStorageState())) {
      if (playlist != null) {
        AudioItem audioItem = null;
        if (playlist.isValidIndex(position)) {
          audioItem = playlist.getItem(position);
        }
        if (audioItem != null) {
          if (audioItem.getTrackType().isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)),
                           Toast.LENGTH_LONG).show();
          } else {
            // Only TYPE_RINGTONE needs telephony. For example, a device whose phone type is
            // PHONE_TYPE_NONE can still set a notification or alarm sound, but it gets the "on
            // wifi" toast for a ringtone.
            if (isPhoneAvailable() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
              // The service reports back with RINGTONE_SET or ERROR broadcasts, which match the
              // filter given to SetRingtoneReceiver in onStart.
              Intent intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_ITEM", audioItem);
              intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
              intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
              startService(intent);
            } else {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            }
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)),
                     Toast.LENGTH_LONG).show();
    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio43824 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
      Radio43824 activity = this.activity;
    }
  }

  /**
   * Receives the five audio service broadcasts registered in onStart. It writes straight into the
   * activity's package-private fields (seekBar, progressUpdater, currentTimeView, statusText)
   * rather than going through methods.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    final Radio43824 activity;

    public AudioServiceReceiver(Radio43824 activity) {
      super();
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Every action is dropped while the service is on another playlist or is not yet bound, so
      // errors and position ticks for some other playlist never reach this screen.
      if (!activity.isPlayingThisPlaylist()) return;
      if ("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.STATE");
        intent.getIntExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 0);
        // The STATE extra must be the exact name of a PlaybackState constant. A missing extra or
        // any other name makes Enum.valueOf throw inside onReceive.
        PlaybackState playbackState = PlaybackState.valueOf(stateName);
        switch (playbackState) {
          case Stopped: {
            // onStop sets seekBar to null, so the first stop after a restart looks the view up
            // again and caches it on the activity.
            SeekBar seekBar = activity.seekBar;
            if (seekBar == null) {
              seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
              activity.seekBar = seekBar;
            }
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            activity.setElapsedText("0:00");
            activity.updatePlayPauseButtons(false);
            // progressUpdater is started in Stopped, Preparing and Playing and stopped only in
            // Paused. Whenever it is started, the elapsed time view is also forced visible.
            if ((activity.progressUpdater != null) && (activity.currentTimeView != null)) {
              activity.progressUpdater.start();
              activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            if (activity.statusText != null) {
              // A real track title is blanked on stop, but the no_track text is kept so the screen
              // does not go empty when nothing was loaded.
              if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                activity.setTrackTitle("");
              }
            }
            break;
          }
          case Preparing: {
            if (activity.audioService != null) {
              activity.setTrackTitle(activity.audioService.getNowPlayingText());
            }
            activity.updatePlayPauseButtons(true);
            if ((activity.progressUpdater != null) && (activity.currentTimeView != null)) {
              activity.progressUpdater.start();
              activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setElapsedText("0:00");
            break;
          }
          case Playing: {
            activity.updateNowPlaying();
            activity.updatePlayPauseButtons(true);
            if ((activity.progressUpdater != null) && (activity.currentTimeView != null)) {
              activity.progressUpdater.start();
              activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            break;
          }
          case Paused: {
            activity.updatePlayPauseButtons(false);
            if (activity.progressUpdater != null) {
              activity.progressUpdater.stop();
            }
            break;
          }
        }
        // Only a state change redraws the list, so rows that show the playing or paused track are
        // refreshed; position ticks leave the list alone.
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED".equals(action)) {
        // The elapsed label is updated even when the seek bar is missing; only the bar's progress
        // depends on it.
        if (activity.seekBar != null) {
          int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(seekPosition);
          activity.setElapsedText(TimeFormatter.format(seekPosition));
        } else {
          int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
          activity.setElapsedText(TimeFormatter.format(seekPosition));
        }
      } else if ("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");
        // A missing or empty text becomes no_track. A real text is replaced by "" while the
        // service is stopped and the title is not already no_track, which matches the blanking
        // done in the Stopped case.
        if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
          nowPlaying = activity.getString(R.string.no_track);
        } else if (activity.audioService != null) {
          if (activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null
              && !activity.statusText.equals(activity.getString(R.string.no_track))) {
            nowPlaying = "";
          }
        }
        activity.setTrackTitle(nowPlaying);
      } else if ("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED".equals(action)) {
      } else if ("com.mivorio.dev315366.app303239.broadcast.ERROR".equals(action)) {
        String statusMessage = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE");
        // A broadcast without a message leaves the current title as it is.
        if (statusMessage != null) {
          activity.setTrackTitle(statusMessage);
        }
      }
    }
  }

  /**
   * Turns one of the three RingtoneManager type constants into its user label for toasts. Any
   * other value throws IllegalArgumentException, including on the error paths of
   * setAsRingtoneOrSound.
   */
  private String getTypeLabel(int ringtoneType) {
    String label;
    switch (ringtoneType) {
      case RingtoneManager.TYPE_RINGTONE: {
        label = getString(R.string.ringtone);
        break;
      }
      case RingtoneManager.TYPE_NOTIFICATION: {
        label = getString(R.string.notification_sound);
        break;
      }
      case RingtoneManager.TYPE_ALARM: {
        label = getString(R.string.alarm_sound);
        break;
      }
      default: {
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
    }
    return label;
  }

  /**
   * Handles the results of the LOAD, EXPAND and SAVE requests sent by loadPlaylist, expandPlaylist
   * and savePlaylist. The playlist itself is not in the intent; it is read from
   * Radio43824_PlaylistManager.getPlaylist.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio43824 activity;

    public PlaylistManagerReceiver(Radio43824 activity) {
      super();
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev315366.app303239.Radio43824.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // This is worked out before activity.playlist is replaced, so it compares the service
        // against the old playlist. The service gets the new one here only if it had none or was
        // on this screen's previous playlist.
        boolean setPlaylist = activity.audioService != null
                              && (activity.audioService.getPlaylist() == null
                                  || activity.audioService.getPlaylist().matches(activity.playlist));
        // Repeat is forced to OFF on every load. getPlaylistMode still reads the old playlist at
        // this point, so the shuffle setting carries over to the new one.
        RepeatMode repeatMode = RepeatMode.OFF;
        PlaylistMode playlistMode = activity.getPlaylistMode();
        Playlist loadedPlaylist = Radio43824_PlaylistManager.getPlaylist();
        if (loadedPlaylist != null) {
          activity.playlist = loadedPlaylist;
          activity.playlist.setRepeatMode(repeatMode);
          activity.playlist.setPlaylistMode(playlistMode);
          activity.setAudioServicePlaylist(activity.playlist);
          activity.refreshList(activity.getListView());
          // A freshly loaded playlist is written straight back through the manager. The expand
          // branch does not do this, because expandPlaylist asks the manager to save after
          // expanding.
          activity.savePlaylist();
          if (setPlaylist) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refresh();
          }
          activity.updateNowPlaying();
          // updateNowPlaying only schedules position ticks when playing, so for a paused service
          // the progress timer is stopped here to match the Paused broadcast handling.
          if (activity.audioService != null && activity.isPlayingThisPlaylist()
              && activity.audioService.getState() == PlaybackState.Paused) {
            if (activity.progressUpdater != null) {
              activity.progressUpdater.stop();
            }
          }
        }
      } else if ("com.mivorio.dev315366.app303239.Radio43824.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
          .equals(action)) {
        // When a load does not succeed, the playlist is rebuilt from the resource arrays by an
        // expansion request.
        activity.expandPlaylist();
      } else if ("com.mivorio.dev315366.app303239.Radio43824.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
          .equals(action)) {
        boolean setPlaylist = activity.audioService != null
                              && (activity.audioService.getPlaylist() == null
                                  || activity.audioService.getPlaylist().matches(activity.playlist));
        RepeatMode repeatMode = RepeatMode.OFF;
        PlaylistMode playlistMode = activity.getPlaylistMode();
        Playlist expandedPlaylist = Radio43824_PlaylistManager.getPlaylist();
        if (expandedPlaylist != null) {
          activity.playlist = expandedPlaylist;
          activity.playlist.setRepeatMode(repeatMode);
          activity.playlist.setPlaylistMode(playlistMode);
          activity.setAudioServicePlaylist(activity.playlist);
          activity.refreshList(activity.getListView());
          if (setPlaylist) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refresh();
          }
        }
        // The refresh spinner is hidden even when the manager returned no playlist, so a null
        // result cannot leave it spinning.
        activity.hideRefreshProgress();
      } else if ("com.mivorio.dev315366.app303239.Radio43824.PlaylistManager.broadcast.PLAYLIST_SAVED"
          .equals(action)) {
      } else if ("com.mivorio.dev315366.app303239.Radio43824.PlaylistManager.broadcast.ERROR".equals(action)) {
        String statusName = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS");
        if (statusName != null) {
          // valueOf throws on an unknown status name. Only ERROR_EXPANDING hides the spinner;
          // other statuses are ignored here.
          PlaylistStatus status = PlaylistStatus.valueOf(statusName);
          switch (status) {
            case ERROR_EXPANDING: {
              activity.hideRefreshProgress();
              break;
            }
            default: {
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Registered in onStart for SetRingtoneService's result actions and unregistered in onStop.
   */
  public class SetRingtoneReceiver extends BroadcastReceiver {
    final Radio43824 activity;

    public SetRingtoneReceiver(Radio43824 activity) {
      super();
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET".equals(action)) {
      } else if ("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR".equals(action)) {
      }
    }
  }

  /**
   * The three receivers are null while the activity is stopped. onStart creates and registers each
   * one only when its field is null, and onStop unregisters and clears it, so none is registered
   * twice.
   */
  private PlaylistManagerReceiver playlistManagerReceiver;
  private AudioServiceReceiver audioServiceReceiver;
  private SetRingtoneReceiver setRingtoneReceiver;
  private Toast toast = null;
  /**
   * Null until the player connection supplies a service and set back to null in onDestroy. Callers
   * here test it before each use.
   */
  AudioService audioService;
  /**
   * serviceConnected decides whether onStop unbinds. serviceBinding stops onStart from binding a
   * second time while a bind is already in progress.
   */
  boolean serviceConnected = false;
  private boolean serviceBinding = false;
  /**
   * Each flag gates both adding its context menu item and acting on it in onContextItemSelected.
   */
  private boolean ringtoneAllowed = false;
  private boolean notificationSoundAllowed = false;
  private boolean alarmSoundAllowed = false;
  private boolean shareAllowed = true;
  /**
   * Decides whether onCreateOptionsMenu keeps the share action provider or removes the share item.
   */
  private boolean shareEnabled = false;
  boolean timeHidden = false;
  private static boolean debugFlagUnused = true;
  private static ThemeHelper themeHelper = new ThemeHelper();
  private final Handler handler = new Handler();
  /**
   * Scroll state of the list, saved with the instance, restored in onRestoreInstanceState and
   * applied once in onResume, then cleared so later resumes do not jump back.
   */
  private Parcelable listState;
  /**
   * Added to list positions to turn them into playlist indexes in the context menu, the context
   * item handler and list clicks.
   */
  private int listOffset;
  Playlist playlist;
  PendingAction pendingOperation;
  private CacheRefreshTask5 playlistLoader;
  /**
   * Non-null only while the options menu holds a refresh item. refreshProgressPending remembers a
   * spinner request made before that item exists, and onCreateOptionsMenu applies it.
   */
  private MenuItem refreshMenuItem;
  private boolean refreshProgressPending;
  /**
   * Set for expandable playlists; onCreateOptionsMenu removes the refresh item when it is false.
   */
  private boolean needRefreshAction;
  boolean cacheServiceBound;
  AudioCacheService audioCacheService;

  /**
   * Takes the mode from the screen's playlist first, then from the service, and falls back to
   * SEQUENTIAL when neither exists. For example, in onCreate before any playlist is built and with
   * no service yet, the result is SEQUENTIAL.
   */
  final PlaylistMode getPlaylistMode() {
    PlaylistMode playlistMode = null;
    if (playlistMode == null) {
      if (playlist != null) {
        playlistMode = playlist.getPlaylistMode();
      } else {
        if (audioService != null) {
          playlistMode = audioService.getPlaylistMode();
        } else {
          playlistMode = PlaylistMode.SEQUENTIAL;
        }
      }
    }
    return playlistMode;
  }

  /**
   * Connection objects passed to bindService; the same playerConnection is used to unbind in
   * onStop.
   */
  private ServiceConnection playerConnection = new AudioServiceConnection6(this);
  private ServiceConnection playlistConnection = new CacheServiceConnection8(this);
  /**
   * Starts as WHITE; onCreate replaces it with ActionBarHelper's theme value only while it still
   * holds WHITE.
   */
  int themeColor = Color.WHITE;
  private View trackInfoView;
  /**
   * Content and scroll offset of the track info dialog. They are saved with the instance so dialog
   * 2 can be filled again after recreation.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info dialog 3 is fetching. The context menu sets it, and it is cleared when the
   * asset cannot be opened and in onDestroy.
   */
  AudioItem pendingTrackInfoItem;
  TrackInfoTask trackInfoTask;
  /**
   * Whether the playlist comes from the manager rather than being built directly. onRestart and
   * onStop act on the manager only when it is true.
   */
  private boolean playlistExpandable;
  /**
   * Request for refreshList to start track 0 once both the playlist and the service exist;
   * onCreate clears it.
   */
  boolean pendingPlaylistSync;
  boolean showingTrackInfo;
  /**
   * Stays -1 unless onCreate can read the default display's rotation.
   */
  private int screenRotation = -1;
  /**
   * True from onRetainNonConfigurationInstance until the next onPause resets it.
   */
  private boolean retainingConfiguration;
  /**
   * Overwritten in onStart from PodcastPreferences, so this default only holds before the first
   * start.
   */
  private PlayerType playbackSource = PlayerType.STREAM;
  TextView currentTimeView;
  SeekBar seekBar;
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  private ImageView backgroundImage;
  ProgressTimer progressUpdater = new ProgressTimer(new BlinkVisibilityRunnable2(this));
  /**
   * Posted on the time view one second after updateNowPlaying runs while the service is playing.
   */
  Runnable positionUpdater = new ProgressTickerAlt(this);
  /**
   * Last text passed to setTrackTitle, kept even when no title view exists. It is saved with the
   * instance, and the receiver compares it to no_track.
   */
  String statusText;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.radio_controls);
      // -1 is View.NO_ID, so the inflated controls keep the id from their own layout instead of
      // taking the stub's.
      stub.setInflatedId(-1);
      final View controls = stub.inflate();
      if (controls == null) {
        stub.setVisibility(View.GONE);
      } else {
        final TextView titleTextView = (TextView) controls.findViewById(R.id.track_title);
        if (titleTextView != null) {
          try {
            // parseColor throws IllegalArgumentException on a malformed string; that is caught,
            // and the title keeps its layout color.
            titleTextView.setTextColor(Color.parseColor("#bebebe"));
          } catch (IllegalArgumentException ignore) {
          }
        }
      }
    }
    // Each button is looked up only if not yet cached. updatePlayPauseButtons uses the same lazy
    // lookup, so either order works.
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) playButton.setOnClickListener(this);
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) pauseButton.setOnClickListener(this);
    if (stopButton == null) {
      stopButton = (ImageButton) findViewById(R.id.stop);
    }
    if (stopButton != null) stopButton.setOnClickListener(this);
    Analytics.init(this);
    if (themeColor == Color.WHITE) themeColor = ActionBarHelper.getThemeId(this);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.configure(actionBar, false, themeHelper.getStyle(this, "list"));
      ActionBarHelper.applyTheme(this, actionBar, themeColor);
    }
    ListView listView = getListView();
    // Long presses on list rows now reach onCreateContextMenu.
    registerForContextMenu(listView);
    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null) {
      BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio43824_background_image);
    }
    View backgroundFrosting = findViewById(R.id.background_frosting);
    if (backgroundFrosting != null) backgroundFrosting.setBackgroundColor(0x7F333333);
    boolean playlistLoading = false;
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_KEY_SHOWING_TRACK_INFO);
      pendingTrackInfoItem = savedInstanceState.getParcelable(BUNDLE_KEY_GETTING_TRACK_INFO);
      // Recreation while track info was pending or showing makes the load below ask for a zero
      // maximum age instead of one day.
      playlistLoading = (pendingTrackInfoItem != null || showingTrackInfo) ? true : false;
      trackInfoTitle = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_TITLE);
      trackInfoAlbum = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_ALBUM);
      trackInfoArtist = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_ARTIST);
      trackInfoYear = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_YEAR);
      trackInfoShoutcast = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_SHOUTCAST);
      trackInfoDescription = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_DESCRIPTION);
      trackInfoScrollY = savedInstanceState.getInt(BUNDLE_KEY_TRACK_INFO_SCROLL_Y, 0);
      statusText = savedInstanceState.getString(BUNDLE_KEY_STATUS_TEXT);
      // Puts the saved title back at once, before the service reconnects and sends fresh text.
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      refreshProgressPending = savedInstanceState.getBoolean(BUNDLE_KEY_START_PROGRESS_WHEN_ACTION_READY);
      needRefreshAction = savedInstanceState.getBoolean(BUNDLE_KEY_NEED_REFRESH_ACTION);
      playlistExpandable = savedInstanceState.getBoolean(BUNDLE_KEY_PLAYLIST_IS_EXPANDABLE);
    }
    pendingPlaylistSync = false;
    // When a load from an earlier instance is still running, no new request is sent. Its
    // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast will set the playlist instead.
    if (!Radio43824_PlaylistManager.isLoading(this)) {
      playlistExpandable = Playlist.isExpandable(this,
                                                 R.array.Radio43824_track_types, R.array.Radio43824_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // a cached playlist younger than one day is reused
        loadPlaylist((showingTrackInfo || playlistLoading) ? 0L : 86400000L);
      } else {
        // A fixed playlist is built at once from four parallel resource arrays and shown. It uses
        // the same name and owner as the expanded one.
        playlist = new PlaylistBuilder(this)
            .setName("Radio43824/radio_playlist_303239_315366_43824")
            .addTracks(this,
               R.array.Radio43824_track_files,
               R.array.Radio43824_track_titles,
               R.array.Radio43824_track_descriptions,
               R.array.Radio43824_track_types)
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
        refreshList(listView);
      }
    } else {
      // Without a saved bundle the expandable flag is worked out again. With a bundle, the
      // restored values stand.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this,
                                                   R.array.Radio43824_track_types,
                                                   R.array.Radio43824_track_files);
        needRefreshAction = playlistExpandable;
      }
      // The options menu is not built yet, so this only sets refreshProgressPending, and
      // onCreateOptionsMenu shows the spinner later.
      if (Radio43824_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }
    // Volume keys on this screen adjust the music stream.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityTracker.onCreate(this);
    AppInitializer.init(this);
    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      screenRotation = display.getRotation();
    }
  }

  /**
   * Builds an empty playlist with the shared name and modes, hands it to the manager through its
   * static setter, and asks the manager to fill it from the resource arrays and then save it as
   * Radio43824_playlist.json. The outcome arrives as PLAYLIST_EXPANDED or ERROR, and both hide the
   * spinner shown here.
   */
  final void expandPlaylist() {
    Intent intent = new Intent(
        "com.mivorio.dev315366.app303239.Radio43824.PlaylistManager.action.EXPAND", null, getApplicationContext(),
        Radio43824_PlaylistManager.class);
    Playlist newPlaylist = new PlaylistBuilder(this)
        .setName("Radio43824/radio_playlist_303239_315366_43824")
        .setExpandMode(ExpandMode.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(RepeatMode.OFF)
        .setOwner(getClass().getName())
        .build();
    if (newPlaylist != null) {
      // The playlist must be set before startService, because the manager reads it statically
      // rather than from the intent.
      Radio43824_PlaylistManager.setPlaylist(newPlaylist);
      intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID",
                      R.array.Radio43824_track_files);
      intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID",
                      R.array.Radio43824_track_titles);
      intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                      R.array.Radio43824_track_descriptions);
      intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                      R.array.Radio43824_track_types);
      intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME",
                      "Radio43824_playlist.json");
      intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                      true);
      startService(intent);
      showRefreshProgress();
    } else {
      // When the builder returns null, the list is redrawn with the current playlist so the screen
      // stays usable.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      refreshList(getListView());
    }
  }

  /**
   * Shows the spinner in the refresh item if the menu exists, otherwise records the request for
   * onCreateOptionsMenu.
   */
  private void showRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshProgressPending = false;
    } else {
      refreshProgressPending = true;
    }
  }

  /**
   * Clears the pending flag as well, so a hidden spinner does not come back when the menu is
   * rebuilt. onStop calls this on every stop.
   */
  final void hideRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    refreshProgressPending = false;
  }

  /**
   * True only when both the service and the playlist exist and the playlist matches the service's.
   * Receivers, buttons and updateNowPlaying use it to ignore playback on other playlists.
   */
  final boolean isPlayingThisPlaylist() {
    return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
  }

  /**
   * Asks the cache service for the file path of the URI and checks that the file exists on disk.
   * It returns false when the cache service is unbound or the URI is null or empty.
   */
  boolean isCached(String uri) {
    return audioCacheService != null && uri != null && uri.length() > 0
        && new File(audioCacheService.getFilePath(uri)).exists();
  }

  /**
   * Does nothing unless the service plays this playlist. It sets the title only when the title
   * view is not cached, which is the case after playTrack or onStop. It shows the position, or
   * "0:00" when the service returns -1 or has no track, posts one position tick a second later
   * while playing, and syncs the play and pause buttons.
   */
  final void updateNowPlaying() {
    if (audioService == null) return;
    if (isPlayingThisPlaylist()) {
      if (audioService.hasCurrentTrack()) {
        if (trackTitleView == null) {
          setTrackTitle(audioService.getNowPlayingText());
        }
        int seekPosition = audioService.getPosition();
        if (seekPosition != -1) {
          setElapsedText(TimeFormatter.format(seekPosition));
        } else {
          setElapsedText("0:00");
        }
        if (audioService.isPlaying()) {
          if (currentTimeView != null) {
            currentTimeView.postDelayed(positionUpdater, 1000L);
          }
        }
      } else {
        setElapsedText("0:00");
      }
      updatePlayPauseButtons(audioService.isPlaying());
    }
  }

  /**
   * Pause is shown only when playing is true and the service is on this playlist; otherwise play
   * is shown. For example, while the service plays another playlist, play stays visible here. The
   * stop button is not touched.
   */
  private void updatePlayPauseButtons(boolean playing) {
    boolean playingThisAlbum = playing && isPlayingThisPlaylist();
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (playingThisAlbum) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (playingThisAlbum) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Moves the playlist cursor, gives the service this playlist with auto-play off, and starts it
   * with the play action and TRACK_INDEX. Clearing the cached title view makes the next
   * updateNowPlaying write the title.
   */
  void playTrack(int position) {
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }
    final AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
    if (audioItem != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.refresh();
      audioService.setAutoPlay(false);

      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", position);
      startService(intent);
      trackTitleView = null;
      // Without a connection, binding lets the connection supply the service. When already
      // connected, the display is updated at once.
      if (!serviceConnected) {
        serviceBinding = true;
        bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
      } else {
        updateNowPlaying();
      }
    }
  }

  /**
   * statusText is stored even when the title view is missing, so onSaveInstanceState still saves
   * the latest text.
   */
  private void setTrackTitle(String statusMessage) {
    statusText = statusMessage;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(statusMessage);
    }
  }

  void setElapsedText(String timeMessage) {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(timeMessage);
    }
  }

  @Override
  public void onBackPressed() {
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * The service actions are delivered by startService with intents built from the service's own
   * action names and class. Every playback branch is skipped while the service is null.
   */
  @Override
  public void onClick(View v) {
    if (v == null) return;
    int id = v.getId();
    if (id == R.id.play) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.refresh();
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        // With no playlist, playback starts at track 0; otherwise it starts at the playlist's
        // current index.
        int trackIndex = 0;
        if (playlist != null) {
          trackIndex = playlist.getCurrentIndex();
        }
        intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
        startService(intent);
        Analytics.trackEvent("Radio", "Play", "Radio43824");
      }
    } else if (id == R.id.pause) {
      if (audioService != null) {
        startService(
            new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
      }
    } else if (id == R.id.stop) {
      if (audioService != null) {
        startService(
            new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
    } else if (id == R.id.prev) {
      // While the service is on this playlist, previous and next go to it. Otherwise only the
      // playlist cursor moves, and the list is redrawn, so the next play starts from the new
      // track.
      if (isPlayingThisPlaylist()) {
        startService(
            new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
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
      if (isPlayingThisPlaylist()) {
        startService(
            new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
      PlaylistMode playlistMode = getPlaylistMode();
      // Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the indicator toggles
      // between two states.
      if (playlistMode == PlaylistMode.SEQUENTIAL) {
        setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
      } else {
        setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
      }
    } else if (id == R.id.indicator_repeat_box) {
      SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity",
                                                         Context.MODE_PRIVATE);
      // The cycle follows the REPEAT_MODE preference written by setRepeatMode, not the playlist's
      // own mode: OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again. A stored name that is not
      // a RepeatMode constant makes valueOf throw.
      RepeatMode repeatMode = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
      switch (repeatMode) {
        case OFF: {
          setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
          break;
        }
        case ONE_TRACK: {
          setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
          break;
        }
        case ALL_TRACKS: {
          setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
          break;
        }
        default: {
          break;
        }
      }
    }
  }

  /**
   * Applies the mode to the screen's playlist and to the service's playlist, which may be the same
   * object, and stores it under PLAYLIST_MODE. A null or empty message skips the toast, as the
   * options menu does.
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
      showMessage(message);
    }
  }

  /**
   * Sets the mode on the service and the playlist and persists REPEAT_MODE, which the repeat
   * indicator reads for its next step.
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
      showMessage(message);
    }
  }

  /**
   * One Toast is kept and its text replaced, so quick repeated taps update a single toast instead
   * of queueing several.
   */
  private void showMessage(String message) {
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

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
    int position = adapterMenuInfo.position + listOffset;
    if (playlist != null && playlist.isValidIndex(position)) {
      AudioItem audioItem = playlist.getItem(position);
      // menu group ids: 1 ringtone, 2 notification sound, 3 alarm sound, 4 share, 6 track info
      if (audioItem != null) {
        menu.setHeaderTitle(audioItem.getTitle());
        menu.add(6, adapterMenuInfo.position, 0,
                 R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone item also needs telephony, unlike notification and alarm sounds.
      if (ringtoneAllowed && isPhoneAvailable()) {
        menu.add(1, adapterMenuInfo.position, 0,
                 R.string.audio_context_menu_ringtone);
      }
      if (notificationSoundAllowed) {
        menu.add(2, adapterMenuInfo.position, 0,
                 R.string.audio_context_menu_notification_sound);
      }
      if (alarmSoundAllowed) {
        menu.add(3, adapterMenuInfo.position, 0,
                 R.string.audio_context_menu_alarm_sound);
      }
      if (shareAllowed) {
        menu.add(4, adapterMenuInfo.position, 0,
                 R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Missing telephony support counts as available; only a TelephonyManager that reports
   * PHONE_TYPE_NONE gives false.
   */
  private boolean isPhoneAvailable() {
    boolean phoneAvailable = true;
    TelephonyManager telephonyManager =
        (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    if (telephonyManager != null) {
      phoneAvailable = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    return phoneAvailable;
  }

  /**
   * Dispatches on the menu group. Item id -1 is passed to the superclass. Any other id is a list
   * position, and adding listOffset gives the playlist index for every group.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    int trackIdx = item.getItemId();
    if (trackIdx == -1) return super.onContextItemSelected(item);
    boolean consumed = true;
    int trackNumber = listOffset + trackIdx;
    switch (item.getGroupId()) {
      // Shows dialog 3, whose onPrepareDialog starts the background fetch for the stored item.
      case 6: {
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(trackNumber);
          if (audioItem != null) {
            audioItem.getTrackType().isLiveStream();
            pendingTrackInfoItem = audioItem;
            showDialog(3);
          }
        }
        break;
      }
      case 13: {
        if (playlist != null && audioCacheService != null) {
          AudioItem audioItem = playlist.getItem(trackNumber);
          if (audioItem != null) {
            audioCacheService.cancelDownload(audioItem.getUri());
          }
        }
        break;
      }
      // Groups 11 and 12 both download non-stream, downloadable items, with AUTOPLAY true and
      // false respectively. They use the bound cache service when present and otherwise start
      // AudioCacheService with a DOWNLOAD intent.
      case 11: {
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(trackNumber);
          if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
            if (audioCacheService != null) {
              audioCacheService.downloadAudio(audioItem.getUri(), false, true);
            } else {
              Intent downloadIntent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null,
                                                 getApplicationContext(), AudioCacheService.class);
              downloadIntent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
              downloadIntent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", true);
              startService(downloadIntent);
            }
            Analytics.trackEvent("Radio", "Play", "Radio43824");
          }
        }
        break;
      }
      case 12: {
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(trackNumber);
          if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
            if (audioCacheService != null) {
              audioCacheService.downloadAudio(audioItem.getUri(), false, false);
            } else {
              Intent downloadIntent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null,
                                                 getApplicationContext(), AudioCacheService.class);
              downloadIntent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
              downloadIntent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", false);
              startService(downloadIntent);
            }
          }
        }
        break;
      }
      // Deletes the cached file through the bound service when present, otherwise with a DELETE
      // intent.
      case 19: {
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(trackNumber);
          if (audioItem != null) {
            if (audioCacheService != null) {
              audioCacheService.deleteAudio(audioItem.getUri());
            } else {
              Intent deleteIntent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DELETE", null,
                                               getApplicationContext(), AudioCacheService.class);
              deleteIntent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
              startService(deleteIntent);
            }
          }
        }
        break;
      }
      // Each type runs only if its allowed flag is set, so a stale menu item cannot bypass the
      // flag.
      case 1: {
        if (ringtoneAllowed) {
          setAsRingtoneOrSound(trackNumber, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      }
      case 2: {
        if (notificationSoundAllowed) {
          setAsRingtoneOrSound(trackNumber, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      }
      case 3: {
        if (alarmSoundAllowed) {
          setAsRingtoneOrSound(trackNumber, RingtoneManager.TYPE_ALARM);
        }
        break;
      }
      case 4: {
        // The chooser is started only if an intent was built. A missing playlist or item shows a
        // toast instead.
        Intent intent = null;
        if (shareAllowed) {
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(trackNumber);
            if (audioItem != null) {
              String shareText = formatTrackLabel(audioItem);
              if (shareText.length() == 0) {
                shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
              }
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, shareText);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
        if (intent != null) {
          startActivity(intent);
        }
        break;
      }
      case 14:
      case 15: {
        playTrack(trackNumber);
        Analytics.trackEvent("Radio", "Play", "Radio43824");
        break;
      }
      // Pause and stop act only when the service plays this playlist and the chosen row is its
      // current track.
      case 16: {
        if (audioService != null && playlist != null
            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNumber)) {
          audioService.refresh();
          audioService.setAutoPlay(false);
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        break;
      }
      case 17: {
        if (audioService != null && playlist != null
            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNumber)) {
          audioService.refresh();
          audioService.setAutoPlay(false);
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        break;
      }
      // Resets the saved cache progress of the chosen track to 0. If that track is current in the
      // service, playback is also rewound. The list is redrawn only when something changed, which
      // needs the rewind or a bound cache service.
      case 18: {
        if (audioService != null && playlist != null) {
          boolean changed;
          if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNumber)) {
            audioService.refresh();
            audioService.setAutoPlay(false);
            audioService.processRewindRequest();
            if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getUri(trackNumber), 0);
            }
            changed = true;
          } else if (audioCacheService != null) {
            audioCacheService.setProgress(playlist.getUri(trackNumber), 0);
            changed = true;
          } else {
            changed = false;
          }
          if (changed) {
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      }
      default: {
        consumed = super.onContextItemSelected(item);
        break;
      }
    }
    return consumed;
  }

  /**
   * Builds the share text for an item. Example: title "Song", album "Live", artist "Band" gives
   * "Song (Live, Band)". With hasShareableUri, a space and the URI follow. With no title the URI
   * alone is used, with no metadata added. The result is always wrapped in the listening_to
   * string.
   */
  private String formatTrackLabel(AudioItem audioItem) {
    String audioTitle = "";
    if (audioItem != null) {
      audioTitle = audioItem.getTitle();
      if (audioTitle == null || audioTitle.length() == 0) {
        audioTitle = audioItem.getUri();
        if (audioTitle == null || audioTitle.length() == 0) {
          audioTitle = "";
        } else {
          audioTitle = audioItem.getUri();
        }
      } else {
        String album = audioItem.getAlbum();
        String year = audioItem.getYear();
        String artist = audioItem.getArtist();
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        boolean hasArtist = artist != null && artist.length() > 0;
        // Present parts appear in the order album, year, artist, separated by ", ". For example,
        // title "Song" with only artist "Band" gives "Song (Band)".
        if (hasAlbum || hasYear || hasArtist) {
          audioTitle = audioTitle + " (";
          if (hasAlbum) {
            audioTitle = audioTitle + album;
            if (hasYear) {
              audioTitle = audioTitle + ", " + year;
            }
            if (hasArtist) {
              audioTitle = audioTitle + ", " + artist;
            }
          } else if (hasYear) {
            audioTitle = audioTitle + year;
            if (hasArtist) {
              audioTitle = audioTitle + ", " + artist;
            }
          } else if (hasArtist) {
            audioTitle = audioTitle + artist;
          }
          audioTitle = audioTitle + ")";
        }
        if (audioItem.hasShareableUri()) {
          if (audioTitle.length() > 0) {
            audioTitle = audioTitle + " ";
          }
          audioTitle = audioTitle + audioItem.getUri();
        }
      }
    }
    return getString(R.string.listening_to, audioTitle);
  }

  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id) {
    // A negative index, possible only with a negative offset, is ignored, but the superclass still
    // sees the click.
    int trackNumber = position + listOffset;
    if (trackNumber >= 0) {
      playTrack(trackNumber);
      Analytics.trackEvent("Radio", "Play", "Radio43824");
    }
    super.onListItemClick(listView, view, position, id);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getSupportMenuInflater();
    menuInflater.inflate(R.menu.radio_list_options_menu, menu);
    if (shareEnabled) {
      MenuItem shareMenuItem = menu.findItem(R.id.share);
      if (shareMenuItem != null) {
        ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
        shareActionProvider.setShareHistoryFileName("share_history.xml");
        shareActionProvider.setShareIntent(buildShareIntent());
      }
    } else {
      menu.removeItem(R.id.share);
    }
    ActionBarHelper.addMenuItems(menuInflater, menu);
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

  /**
   * Prefers the service's current track: its now playing text, unless empty or no_track, followed
   * by its shareable URI. For example, text "Song" with shareable URI "u" gives the listening_to
   * text for "Song" plus " u". Without a current service track it uses the playlist's current
   * item, and when still empty the themed screen title.
   */
  private Intent buildShareIntent() {
    String shareText = "";
    Intent intent;
    if (audioService != null && audioService.hasCurrentTrack()) {
      String trackName = audioService.getNowPlayingText();
      if (trackName != null && trackName.length() > 0
          && !trackName.equals(getString(R.string.no_track))) {
        shareText = getString(R.string.listening_to, trackName);
      }
      AudioItem audioItem = audioService.getCurrentItem();
      if (audioItem != null && audioItem.hasShareableUri()) {
        if (shareText.length() > 0) {
          shareText = shareText + " ";
        }
        shareText = shareText + audioItem.getUri();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      shareText = formatTrackLabel(playlist.getCurrentItem());
    }
    if (shareText.length() == 0) {
      shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
    }
    intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, shareText);
    return intent;
  }

  /**
   * The playlist is handed over statically before the SAVE request starts, because the manager
   * reads it from there. Completion arrives as PLAYLIST_SAVED.
   */
  final void savePlaylist() {
    Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43824.PlaylistManager.action.SAVE", null, this,
                               Radio43824_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME",
                    "Radio43824_playlist.json");
    Radio43824_PlaylistManager.setPlaylist(playlist);
    startService(intent);
  }

  /**
   * Gives the service the new playlist while keeping it on the same track. A service on an
   * unrelated playlist is left untouched. If the service's index no longer points at its current
   * item, the item is found in the new playlist by identity and then by URI. When the lookup
   * fails, the index is left as it was. Whenever the service had a playlist, the new one also
   * takes on the service's playback state.
   */
  private void setAudioServicePlaylist(Playlist newPlaylist) {
    if (audioService != null && newPlaylist != null) {
      final Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        // prepareComparison is called right before isEqualTo and matches, and that order is kept
        // here.
        Playlist.prepareComparison();
        if (!servicePlaylist.isEqualTo(playlist)) {
          if (!servicePlaylist.matches(newPlaylist)) {
            return;
          }
          int trackIndex = servicePlaylist.getCurrentIndex();
          if (trackIndex == -1
              || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
              trackIndex = newPlaylist.indexOf(audioItem);
              if (trackIndex == -1) {
                trackIndex = newPlaylist.indexOfUri(audioItem.getUri());
              }
            } else {
              trackIndex = -1;
            }
          }
          if (newPlaylist.isValidIndex(trackIndex)) {
            newPlaylist.setCurrentIndex(trackIndex);
          }
        }
        newPlaylist.setPlaybackState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.refresh();
    }
  }

  @Override
  protected void onPause() {
    // The list position and player state are written on every pause, so the next refreshList
    // restores them even if the process is killed.
    ActivityTracker.onPause(this);
    super.onPause();
    savePlayerState();
    retainingConfiguration = false;
  }

  private void savePlayerState() {
    // Records the first visible row and the pixel top of its view. For example, row 4 scrolled up
    // by 20 pixels stores listIndex 4 and listTop -20, which setSelectionFromTop restores. These
    // go to this activity's own preferences, not the shared AudioActivity file.
    int listTop = getListView().getFirstVisiblePosition();
    View listTopView = getListView().getChildAt(0);
    int listVerticalOffset = listTopView == null ? 0 : listTopView.getTop();
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt(PREFERENCE_LIST_INDEX, listTop);
        editor.putInt(PREFERENCE_LIST_TOP, listVerticalOffset);
        // Player state and current track are stored only when a playlist exists; otherwise the
        // previous values stay.
        if (playlist != null) {
          editor.putString(PREFERENCE_PLAYER_STATE, playlist.getPlayerState().name());
          editor.putInt(PREFERENCE_CURRENT_TRACK, playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * Keys for the instance bundle; onCreate reads them back with the same names.
   */
  private static final String BUNDLE_KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
  private static final String BUNDLE_KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
  private static final String BUNDLE_KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
  private static final String BUNDLE_KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
  private static final String BUNDLE_KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
  private static final String BUNDLE_KEY_TRACK_INFO_YEAR = "TrackInfoYear";
  private static final String BUNDLE_KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
  private static final String BUNDLE_KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
  private static final String BUNDLE_KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
  private static final String BUNDLE_KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
  private static final String BUNDLE_KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
  private static final String BUNDLE_KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
  private static final String BUNDLE_KEY_STATUS_TEXT = "StatusText";
  /**
   * Despite its name, this key is used in the instance bundle, not in preferences.
   */
  private static final String PREFERENCE_LIST_STATE = "listState";
  private static final String PREFERENCE_LIST_INDEX = "listIndex";
  private static final String PREFERENCE_LIST_TOP = "listTop";
  private static final String PREFERENCE_PLAYER_STATE = "playerState";
  private static final String PREFERENCE_CURRENT_TRACK = "currentTrack";

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The list's own scroll state goes into the bundle and comes back through
    // onRestoreInstanceState.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable(PREFERENCE_LIST_STATE, listState);
    if (pendingTrackInfoItem != null) {
      outState.putParcelable(BUNDLE_KEY_GETTING_TRACK_INFO, pendingTrackInfoItem);
    }
    outState.putBoolean(BUNDLE_KEY_SHOWING_TRACK_INFO, showingTrackInfo);
    // The scroll offset is saved only while the dialog is showing. Otherwise the key is absent,
    // and onCreate reads the default 0.
    if (showingTrackInfo && trackInfoView != null) {
      View contentView = trackInfoView.findViewById(R.id.scrollview);
      if (contentView != null) {
        trackInfoScrollY = contentView.getScrollY();
        outState.putInt(BUNDLE_KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
      }
    }
    outState.putString(BUNDLE_KEY_TRACK_INFO_TITLE, trackInfoTitle);
    outState.putString(BUNDLE_KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
    outState.putString(BUNDLE_KEY_TRACK_INFO_ARTIST, trackInfoArtist);
    outState.putString(BUNDLE_KEY_TRACK_INFO_YEAR, trackInfoYear);
    outState.putString(BUNDLE_KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
    outState.putString(BUNDLE_KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
    outState.putBoolean(BUNDLE_KEY_START_PROGRESS_WHEN_ACTION_READY, refreshProgressPending);
    outState.putBoolean(BUNDLE_KEY_NEED_REFRESH_ACTION, needRefreshAction);
    outState.putBoolean(BUNDLE_KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
    outState.putString(BUNDLE_KEY_STATUS_TEXT, statusText);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // Stays true only until the next onPause resets it.
    retainingConfiguration = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Runs after onStart; onResume applies the state and clears it.
    listState = savedInstanceState.getParcelable(PREFERENCE_LIST_STATE);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    // dialog ids: 2 track info, 3 getting track info
    switch (id) {
      case 0: {
        dialog = DialogHelper.createDialog(this);
        break;
      }
      case 2: {
        LayoutInflater factory = LayoutInflater.from(this);
        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new FlagClearClickListenerAlt(this))
            .setOnCancelListener(new FlagClearCancelListenerAlt(this))
            .create();
        break;
      }
      case 3: {
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        // Cancelling the progress dialog goes to a listener that receives the activity, so the
        // pending fetch can be dealt with there.
        progressDialog.setOnCancelListener(new CancelTaskOnDismissListenerAlt(this));
        break;
      }
      default: {
        dialog = super.onCreateDialog(id);
        break;
      }
    }
    return dialog;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == 2) {
      if (!showingTrackInfo || trackInfoView == null) return;
      TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
      if (titleTextView != null) {
        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
          titleTextView.setText(trackInfoTitle);
        } else {
          titleTextView.setText(getString(R.string.track_has_no_title));
        }
      }
      View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
      View artistLine = trackInfoView.findViewById(R.id.artist_line);
      TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
      if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
        if (artistHeading != null) {
          artistHeading.setVisibility(View.GONE);
        }
        if (artistLine != null) {
          artistLine.setVisibility(View.GONE);
        }
        if (artistTextView != null) {
          artistTextView.setVisibility(View.GONE);
        }
      } else {
        if (artistHeading != null) {
          artistHeading.setVisibility(View.VISIBLE);
        }
        if (artistLine != null) {
          artistLine.setVisibility(View.VISIBLE);
        }
        if (artistTextView != null) {
          artistTextView.setText(trackInfoArtist);
          artistTextView.setVisibility(View.VISIBLE);
        }
      }
      View albumHeading = trackInfoView.findViewById(R.id.album_heading);
      View albumLine = trackInfoView.findViewById(R.id.album_line);
      TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
      if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
        if (albumHeading != null) {
          albumHeading.setVisibility(View.GONE);
        }
        if (albumLine != null) {
          albumLine.setVisibility(View.GONE);
        }
        if (albumTextView != null) {
          albumTextView.setVisibility(View.GONE);
        }
      } else {
        if (albumHeading != null) {
          albumHeading.setVisibility(View.VISIBLE);
        }
        if (albumLine != null) {
          albumLine.setVisibility(View.VISIBLE);
        }
        if (albumTextView != null) {
          albumTextView.setText(trackInfoAlbum);
          albumTextView.setVisibility(View.VISIBLE);
        }
      }
      View yearHeading = trackInfoView.findViewById(R.id.year_heading);
      View yearLine = trackInfoView.findViewById(R.id.year_line);
      TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
      if (trackInfoYear == null || trackInfoYear.length() == 0) {
        if (yearHeading != null) {
          yearHeading.setVisibility(View.GONE);
        }
        if (yearLine != null) {
          yearLine.setVisibility(View.GONE);
        }
        if (yearTextView != null) {
          yearTextView.setVisibility(View.GONE);
        }
      } else {
        if (yearHeading != null) {
          yearHeading.setVisibility(View.VISIBLE);
        }
        if (yearLine != null) {
          yearLine.setVisibility(View.VISIBLE);
        }
        if (yearTextView != null) {
          yearTextView.setText(trackInfoYear);
          yearTextView.setVisibility(View.VISIBLE);
        }
      }
      View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
      View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
      TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
      if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
        if (shoutcastHeading != null) {
          shoutcastHeading.setVisibility(View.GONE);
        }
        if (shoutcastLine != null) {
          shoutcastLine.setVisibility(View.GONE);
        }
        if (shoutcastTextView != null) {
          shoutcastTextView.setVisibility(View.GONE);
        }
      } else {
        if (shoutcastHeading != null) {
          shoutcastHeading.setVisibility(View.VISIBLE);
        }
        if (shoutcastLine != null) {
          shoutcastLine.setVisibility(View.VISIBLE);
        }
        if (shoutcastTextView != null) {
          shoutcastTextView.setText(trackInfoShoutcast);
          shoutcastTextView.setVisibility(View.VISIBLE);
        }
      }
      View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
      View descriptionLine = trackInfoView.findViewById(R.id.description_line);
      TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
      if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
        if (descriptionHeading != null) {
          descriptionHeading.setVisibility(View.GONE);
        }
        if (descriptionLine != null) {
          descriptionLine.setVisibility(View.GONE);
        }
        if (descriptionTextView != null) {
          descriptionTextView.setVisibility(View.GONE);
        }
      } else {
        if (descriptionHeading != null) {
          descriptionHeading.setVisibility(View.VISIBLE);
        }
        if (descriptionLine != null) {
          descriptionLine.setVisibility(View.VISIBLE);
        }
        if (descriptionTextView != null) {
          descriptionTextView.setText(trackInfoDescription);
          descriptionTextView.setVisibility(View.VISIBLE);
          // The scroll offset is restored in a posted runnable so it runs after layout has
          // measured the new text. Only the description branch does this.
          final ScrollView contentView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
          if (contentView != null) {
            contentView.post(new ScrollRestoreRunnable(this, contentView));
          }
        }
      }
    } else if (id == 3) {
      // Starts the fetch that dialog 3 waits for. Live streams use RemoteInfoTask on the URI,
      // assets use AssetInfoTask on an opened asset descriptor, and everything else uses
      // TrackInfoLoader. The running task is kept so onDestroy can cancel it.
      final AudioItem audioItem = pendingTrackInfoItem;
      if (audioItem != null) {
        if (audioItem.getTrackType().isLiveStream()) {
          pendingTrackInfoItem = audioItem;
          ShoutcastInfoListener shoutcastListener = new ShoutcastInfoListener(this, audioItem);
          RemoteInfoTask remoteInfoTask = new RemoteInfoTask(shoutcastListener);
          trackInfoTask = remoteInfoTask;
          remoteInfoTask.execute(audioItem.getUri());
        } else {
          pendingTrackInfoItem = audioItem;
          TrackInfoLoadedListenerAlt trackInfoListener = new TrackInfoLoadedListenerAlt(this, audioItem);
          if (audioItem.isAsset()) {
            AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoListener);
            trackInfoTask = assetInfoTask;
            try {
              String from = audioItem.getUri();
              String dir = playlist != null ? playlist.getFolder() : null;
              // A non-empty playlist folder is put in front of the asset path. For example, folder
              // "radio" and URI "a.mp3" open "radio/a.mp3".
              if (dir != null && !"".equals(dir)) {
                from = dir + "/" + from;
              }
              assetInfoTask.execute(getAssets().openFd(from));
            } catch (IOException e) {
              e.printStackTrace();
              trackInfoTask = null;
              pendingTrackInfoItem = null;
              if (handler != null) {
                handler.post(new ShowTrackInfoFallbackAlt(this, audioItem));
              }
            }
          } else {
            TrackInfoLoader trackInfoLoader = new TrackInfoLoader(trackInfoListener);
            trackInfoTask = trackInfoLoader;
            trackInfoLoader.execute(audioItem.getUri());
          }
        }
      } else {
        // With no item to describe, an error toast is posted and the failure is recorded in
        // analytics.
        if (handler != null) {
          handler.post(new UnableToGetTrackInfoToastAlt2(this));
        }
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
      }
    } else if (id == 0) {
      DialogHelper.prepareDialog(dialog);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The scroll state is applied once and dropped, so later resumes keep the user's current
    // position.
    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    ActivityTracker.onResume(this);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // For expandable playlists the manager's last status decides the next step. EXPANDED expands
    // again, SAVED reloads with the same one-day maximum age as onCreate, and any other status
    // does nothing.
    if (playlistExpandable) {
      ActivityTracker.onRestart();
      PlaylistStatus playlistStatus = Radio43824_PlaylistManager.readStatus(this);
      if (playlistStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (playlistStatus == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }

  @Override
  protected void onUserLeaveHint() {
    AudioService audioService = this.audioService;
  }

  @Override
  protected void onDestroy() {
    ActivityTracker.onDestroy(this);
    super.onDestroy();
    AudioService audioService = this.audioService;
    // A running info fetch is cancelled with interruption. The service reference and background
    // drawables are dropped so they are not held after destruction.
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

  /**
   * Asks the manager to load Radio43824_playlist.json if it is no older than the given age. The
   * answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
   */
  private void loadPlaylist(long maxAgeMillisecs) {
    Intent intent = new Intent(
        "com.mivorio.dev315366.app303239.Radio43824.PlaylistManager.action.LOAD", null, this,
        Radio43824_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME",
                    "Radio43824_playlist.json");
    intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
    startService(intent);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // An expandable playlist is saved on every stop unless the manager is already saving one.
    if (playlistExpandable && !Radio43824_PlaylistManager.isSaving(this)) {
      savePlaylist();
    }
    if (playlistLoader != null) {
      playlistLoader.cancel(true);
      playlistLoader = null;
    }
    if (serviceConnected) {
      unbindService(playerConnection);
      serviceConnected = false;
      serviceBinding = false;
    }
    // Each receiver is unregistered and nulled so onStart registers it again exactly once.
    // Unregistering the same receiver twice would throw IllegalArgumentException.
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
    // The cached title view and seek bar are dropped, so the next use looks them up again.
    trackTitleView = null;
    seekBar = null;
    hideRefreshProgress();
    ActivityTracker.onStop(this);
    Analytics.endSession(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    ActivityTracker.onStart(this);
    ActionBarHelper.updateTheme(getSupportActionBar(), themeColor);
    playbackSource = PodcastPreferences.getPlayerType(this);
    if (!serviceConnected && !serviceBinding) {
      serviceBinding = true;
      Intent serviceIntent = new Intent("com.mivorio.dev315366.app303239.audio.action.START", null, this,
                                        AudioService.class);
      serviceIntent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
      bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
    }
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (setRingtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter(
          "com.mivorio.dev315366.app303239.Radio43824.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev315366.app303239.Radio43824.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev315366.app303239.Radio43824.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev315366.app303239.Radio43824.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev315366.app303239.Radio43824.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }
    updateNowPlaying();
    Analytics.startSession(this, "Radio");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean consumed = true;
    // The shuffle items set the mode but report not consumed, so ActionBarHelper and the
    // superclass still see them. Repeat items count as consumed only when a playlist exists.
    switch (item.getItemId()) {
      case R.id.stop: {
        if (audioService != null) {
          startService(
              new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        break;
      }
      case R.id.refresh: {
        // The scroll position is saved before expanding, so refreshList puts the list back where
        // it was when the new playlist arrives.
        savePlayerState();
        expandPlaylist();
        Analytics.trackEvent("Radio", "Refresh", "Radio43824");
        Analytics.trackEvent("Radio", "Refresh", null);
        break;
      }
      case R.id.share: {
        startActivity(buildShareIntent());
        break;
      }
      case R.id.shuffle_mode_on: {
        setPlaylistMode(PlaylistMode.SHUFFLE, null);
        consumed = false;
        break;
      }
      case R.id.shuffle_mode_off: {
        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        consumed = false;
        break;
      }
      case R.id.repeat_mode_off: {
        boolean setMode = playlist != null;
        if (setMode) {
          setRepeatMode(RepeatMode.OFF, null);
        }
        consumed = setMode;
        break;
      }
      case R.id.repeat_mode_single: {
        boolean setMode = playlist != null;
        if (setMode) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
        }
        consumed = setMode;
        break;
      }
      case R.id.repeat_mode_all: {
        boolean setMode = playlist != null;
        if (setMode) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
        }
        consumed = setMode;
        break;
      }
      case R.id.goto_current_track: {
        if (playlist != null) {
          AudioService audioService = this.audioService;
        }
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        break;
      }
      default: {
        consumed = false;
        break;
      }
    }
    // A false result is offered first to ActionBarHelper and then to the superclass.
    return consumed || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
  }

  /**
   * Creates the adapter on the first call and later only swaps its playlist, so the ListView keeps
   * one adapter. It then scrolls to the position saved by savePlayerState, row 0 at offset 0 when
   * none was saved.
   */
  private void refreshList(ListView listView) {
    if (listView != null) {
      if (getListAdapter() == null) {
        PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist,
            R.layout.audio_list_row_radio43824);
        setListAdapter(listAdapter);
      } else {
        PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
        if (listAdapter != null) {
          listAdapter.setPlaylist(playlist);
        }
      }
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        int listIndex = prefs.getInt(PREFERENCE_LIST_INDEX, 0);
        int listTop = prefs.getInt(PREFERENCE_LIST_TOP, 0);
        getListView().setSelectionFromTop(listIndex, listTop);
      }
      // The flag is cleared only when both the playlist and the service exist, so an early call
      // keeps the request for later. Track 0 plays if the service is idle, or if it is
      // stopped on another playlist.
      if (pendingPlaylistSync) {
        if (playlist != null && audioService != null) {
          boolean servicePlaylist = playlist.matches(audioService.getPlaylist());
          if (audioService.isIdle()) {
            playTrack(0);
          } else if (audioService.isStopped() && !servicePlaylist) {
            playTrack(0);
          }
          pendingPlaylistSync = false;
        }
      }
    }
  }
}
