/*
 * Drives a list screen for one radio playlist built from resource arrays, with play, pause and
 * stop controls and per-item context actions. onCreate either builds the playlist directly or,
 * when it is expandable, asks the playlist manager service to load a saved JSON file, with
 * expansion from resources as the fallback; the results arrive at the playlist receiver. onStart
 * binds AudioService and registers three broadcast receivers, and onStop unbinds and unregisters
 * them, so service-driven UI updates happen only between those calls. Playback commands reach the
 * service as intents built from its action getters, while shuffle and repeat choices are written
 * to the playlists and to shared preferences. The scroll position and the track info dialog state
 * survive recreation through preferences and the instance state bundle.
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

/**
 * The music list activity for Radio43818.
 */
public class Radio43818 extends SherlockListActivity
        implements View.OnClickListener {

    private static boolean enabled = true;

    /**
     * A static instance shared by all instances of this activity; onCreate asks it for the "list"
     * style of the action bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Cancelled with interruption allowed and cleared in onStop.
     */
    private CacheRefreshTask3 infoTask;

    // Track info
    private View trackInfoView;
    /**
     * The track info dialog's scroll offset. onSaveInstanceState captures it only while the dialog
     * shows, and onCreate restores it with 0 as the default.
     */
    int trackInfoScrollY;
    /**
     * The track info text fields are saved and restored across recreation. onPrepareDialog shows
     * each one in dialog 2, and a null or empty value hides that section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. A non-null value after a restore makes onCreate load
     * the playlist with a max age of 0.
     */
    AudioItem trackInfoItem;
    /**
     * Holds whichever info task onPrepareDialog started, so that onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Gates the filling of dialog 2 and the saving of its scroll offset.
     */
    boolean showingTrackInfo;
    // Playlist / list data
    Playlist playlist;
    CacheRefreshTask3 playlistLoadTask;
    /**
     * The last text given to setTrackTitle, recorded even when the title view is missing. The
     * receivers compare it with the no_track string.
     */
    String statusText;
    /**
     * Cleared in onCreate and consumed by refreshList, which may auto-start the first track when
     * the flag is set.
     */
    boolean pendingRefresh;
    /**
     * Added to list positions in the click and context menu handlers to turn them into playlist
     * indexes.
     */
    private int positionOffset;

    // UI
    int themeColor = -1;
    /**
     * Looked up lazily and cleared in onStop, so a later lookup finds the view again.
     */
    SeekBar seekBar;
    /**
     * Found lazily by setTimeText. updateNowPlayingUi also uses it to post positionUpdater.
     */
    TextView currentTimeView;
    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single Toast is reused, so a rapid message replaces the previous one's text.
     */
    private Toast toast = null;
    /**
     * The list's saved scroll state, carried from onRestoreInstanceState to onResume, where it is
     * applied once and cleared.
     */
    private Parcelable listState;
    /**
     * Set in onCreateOptionsMenu only when needRefreshAction holds. While it is null, a refresh
     * progress request is deferred through the refreshing flag.
     */
    private MenuItem refreshMenuItem;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Cached title view. playTrack and onStop null it, and updateNowPlayingUi writes the service's
     * title only while it is null.
     */
    private TextView trackTitleView;

    // Service
    AudioService audioService;
    /**
     * The cache service, used for downloads, deletes, saved progress and cache lookups. Where it
     * is null, those actions fall back to intents, or they are skipped.
     */
    AudioCacheService audioCacheService;
    /**
     * bindRequested keeps onStart from calling bindService again while a bind is pending. onStop
     * resets both flags after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    private Radio43818$AudioServiceReceiver audioServiceReceiver;
    private Radio43818$SetRingtoneReceiver ringtoneReceiver;
    private Radio43818$PlaylistManagerReceiver playlistReceiver;

    boolean cacheServiceBound;

    // Menu options
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Chooses between wiring the share action provider and removing the share item from the menu.
     */
    private boolean showShareAction = false;
    /**
     * Set when the activity hands over a non-configuration instance, and reset in onPause.
     */
    private boolean retainingConfig;
    /**
     * Decides whether onCreate loads through the manager or builds the list directly, whether
     * onRestart reloads, and whether onStop saves.
     */
    private boolean playlistExpandable;

    // Action bar
    private boolean refreshing;
    /**
     * Whether the refresh item stays in the options menu.
     */
    private boolean needRefreshAction;
    boolean timeHidden = false;

    // Handler
    private final Handler handler = new Handler();

    /**
     * Started and stopped by the receivers as the playback state changes.
     */
    ProgressTimer progressTimer = new ProgressTimer(new ToggleVisibilityTask2(this));

    /**
     * Posted one second after updateNowPlayingUi while the service is playing.
     */
    Runnable positionUpdater = new UpdateProgressTask2(this);

    // Other
    private int rotation = -1;

    // Listeners
    private ServiceConnection serviceConnection = new RadioServiceConnection22(this);

    private ServiceConnection cacheServiceConnection = new CacheServiceConnection22(this);

    /**
     * Builds the share text for an item: the title, then the non-empty artist, album and year in
     * parentheses separated by commas, then the URI if it is shareable. Example: title "Song",
     * artist "A" and year "1999" give "Song (A, 1999)". The result is wrapped in the listening_to
     * string, so a null item still yields that template with an empty description.
     */
    private String describeItem(AudioItem item) {
        String description = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean gotArtist = artist != null && artist.length() > 0;
                boolean gotAlbum = album != null && album.length() > 0;
                boolean gotYear = year != null && year.length() > 0;
                if (gotArtist || gotAlbum || gotYear) {
                    title += " (";
                    if (gotArtist) {
                        title += artist;
                        if (gotAlbum) {
                            title += ", " + album;
                        }
                        if (gotYear) {
                            title += ", " + year;
                        }
                    } else if (gotAlbum) {
                        title += album;
                        if (gotYear) {
                            title += ", " + year;
                        }
                    } else if (gotYear) {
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
                description = title;
            } else {
                // Without a title the URI alone is used, and a null or empty URI leaves the
                // description empty.
                title = item.getUri();
                if (title != null && title.length() > 0) {
                    description = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the index is
     * valid, that the item is not a live stream and, for the ringtone type, that the device has
     * telephony. The first failure shows a toast. On success SetRingtoneService receives the item,
     * the playlist folder and the type. The callers pass only the three RingtoneManager types that
     * ringtoneTypeName accepts.
     */
    private void startSetRingtone(int index, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        serviceIntent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        serviceIntent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(serviceIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load the playlist file, passing maxAgeMillis through. onCreate passes 0
     * while track info is pending and one day otherwise. The outcome arrives at the playlist
     * receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43818.PlaylistManager.action.LOAD", null, this, Radio43818_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43818_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The first call creates the adapter, and later calls swap its playlist. The scroll position
     * then comes from listIndex and listTop, which savePlaybackState writes, with 0 and 0 meaning
     * the top of the list.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43818));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore scroll position
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Start the first track if playback was requested before the list was ready
            if (pendingRefresh && playlist != null && audioService != null) {
                boolean isThisPlaylist = playlist.matches(audioService.getPlaylist());
                // Autostart happens only when the service is idle, or stopped on some other
                // playlist. A session of this same playlist is left alone.
                if (audioService.isIdle() || (audioService.isStopped() && !isThisPlaylist)) {
                    playTrack(0);
                }
                pendingRefresh = false;
            }
        }
    }

    /**
     * Applies the mode to this screen's playlist and to the service's playlist, then saves the
     * mode name under PLAYLIST_MODE. The menu passes a null message and so shows no toast, while
     * the shuffle box passes text.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * Sets the repeat mode on the service and on the playlist, and saves its name under
     * REPEAT_MODE, which onClick reads back to cycle the mode.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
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

    /**
     * The pause button shows only when isPlaying is true and the service holds this playlist.
     * Example: a service playing another playlist gives isPlaying true but playingThisList false,
     * so the play button shows.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean playingThisList = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingThisList) {
                // Hide the play button and show the pause button
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingThisList) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False without the cache service or with a null or empty URI; otherwise the file at the cache
     * service's path for the URI must exist.
     */
    boolean isAudioCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * The index is set on this playlist first, so the service receives the list already pointing
     * at the chosen track. getListAdapter must already be set, which refreshList does. Auto-play
     * is turned off before the play intent carries TRACK_INDEX.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        if ((AudioItem) getListAdapter().getItem(position) != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);
                Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                startIntent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", position);
                startService(startIntent);

                // Update the ui
                trackTitleView = null;
                // Before binding completes, the start intent is reused to bind, and the UI updates
                // once the connection arrives; when already bound, the UI is refreshed at once.
                if (!serviceBound) {
                    // Start listening for changes
                    bindRequested = true;
                    bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlayingUi();
                }
            }
        }
    }

    void setTimeText(String timeToDisplay) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeToDisplay);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * statusText is recorded before the view lookup, so a restore or comparison still sees the
     * text when the view is absent.
     */
    void setTrackTitle(String statusToDisplay) {
        this.statusText = statusToDisplay;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusToDisplay);
        }
    }

    /**
     * The playlist is built without tracks and placed in the manager's static slot before the
     * EXPAND intent starts. That intent carries the resource array ids for files, titles,
     * descriptions and track types, the file name, and SAVE_AFTER_EXPANDING true. The result
     * returns as PLAYLIST_EXPANDED or ERROR. If the builder returns null, a toast shows and the
     * list is redrawn with the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43818.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio43818_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setName("Radio43818/radio_playlist_303239_315366_43818")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Radio43818_PlaylistManager.setPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43818_track_files);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43818_track_titles);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43818_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43818_track_types);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43818_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The mode comes from this screen's playlist first, then from the service, and falls back to
     * SEQUENTIAL when neither exists.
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
     * Records the first visible row and its top pixel offset, with 0 when the list has no
     * children, plus the player state and current track when there is a playlist. Everything goes
     * to this activity's private preferences, which refreshList reads back.
     */
    private void savePlaybackState() {
        int index = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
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
     * This is the gate the receivers and the controls use: it is false while unbound, with no
     * playlist, or when the service holds a different list.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE means none.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's current track, using its now-playing text unless that equals no_track
     * and appending the shareable URI. Next comes this playlist's current item through
     * describeItem. Empty text falls back to listening_to with the action bar title.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasShareableUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = describeItem(playlist.getCurrentItem());
        }
        String shareText = text.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor)) : text;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * Without the menu item, the request is stored in refreshing, and onCreateOptionsMenu calls
     * back here once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshing = false;
        } else {
            // Show the progress once the menu item exists
            refreshing = true;
        }
    }

    /**
     * Also clears a deferred request, so a progress request made while stopped is dropped.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshing = false;
    }

    /**
     * Acts only when the service is bound and playing this playlist. A position of -1 shows 0:00.
     * positionUpdater is posted after 1000 ms only while the service plays and the time view
     * exists.
     */
    final void updateNowPlayingUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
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
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist goes to the manager through its static setter before the SAVE intent starts;
     * the intent itself carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43818.PlaylistManager.action.SAVE", null, this,
                Radio43818_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43818_playlist.json");
        Radio43818_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the default back handling runs, which may finish the
        // activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                // Hands this playlist to the service and starts from its current index, or from 0
                // without a playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    startIntent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
                    startService(startIntent);

                    // Analytics
                    Analytics.trackEvent("Radio", "Play", "Radio43818");
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // When the service plays this playlist, the command is forwarded. Otherwise only
                // the local cursor moves and the rows redraw, without starting playback.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.advance(AdvanceMode.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Shuffle mode
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat mode
                switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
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
     * The item id carries the raw list position that onCreateContextMenu set, and the group id
     * selects the action. An id of -1, or an unknown group, goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int index = item.getItemId(); // The item id holds the list position
        if (index != -1) {
            index += positionOffset; // Offset the index if the list contains headers
            handled = true;
            switch (item.getGroupId()) {
                case 1: // Ringtone
                    if (ringtoneEnabled) {
                        startSetRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // Notification sound
                    if (notificationEnabled) {
                        startSetRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // Alarm sound
                    if (alarmEnabled) {
                        startSetRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // Share
                    if (shareEnabled) {
                        Intent intent;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                // Describe it
                                String description = describeItem(audioItem);
                                if (description.length() == 0) {
                                    description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
                                }

                                // Create intent
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, description);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Only shows the progress dialog 3, whose onPrepareDialog starts the fetch for
                // trackInfoItem.
                case 6: // Track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Downloadable non-live items are downloaded with auto-play. A bound cache service
                // is called directly; otherwise a DOWNLOAD intent with AUTOPLAY true goes to the
                // service.
                case 11: // Play after downloading
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadAudio(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            // Analytics
                            Analytics.trackEvent("Radio", "Play", "Radio43818");
                        }
                    }
                    break;
                case 12: // Download
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadAudio(audioItem.getUri(), false, false);
                                // Leaves the switch, so the intent below is used only when the
                                // cache service is unbound.
                                break;
                            }
                            Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                    break;
                case 13: // Cancel download
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14: // Play
                    playTrack(index);

                    // Analytics
                    Analytics.trackEvent("Radio", "Play", "Radio43818");
                    break;
                case 15: // Play
                    playTrack(index);

                    // Analytics
                    Analytics.trackEvent("Radio", "Play", "Radio43818");
                    break;
                // Pause and stop apply only when the service holds this playlist and the chosen
                // row is its current item.
                case 16: // Pause
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17: // Stop
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                // The current item is rewound and its saved progress set to 0. Any other item only
                // has its saved progress zeroed, which needs the cache service. The rows redraw
                // only when something was reset.
                case 18: // Reset position
                    if (audioService != null && playlist != null) {
                        boolean reset;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            // Currently playing item
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.processRewindRequest();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            }
                            reset = true;
                        } else if (audioCacheService != null) {
                            // Update the saved position
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            reset = true;
                        } else {
                            reset = false;
                        }
                        if (reset) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19: // Delete download
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteAudio(audioItem.getUri());
                                // With the cache service bound, the delete is direct; otherwise a
                                // DELETE intent carries the URI.
                                break;
                            }
                            Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Inflate the radio controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // Inflates the radio controls in place of the stub. With NO_ID as the inflated id, the
            // controls keep the id from their own layout.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    // parseColor throws IllegalArgumentException on a malformed string, and the
                    // catch keeps the view's default color.
                    try {
                        titleView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default color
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
        // Play, pause and stop all route to onClick.
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // Analytics
        Analytics.init(this);

        // Theme color
        if (themeColor == -1) {
            themeColor = ActionBarHelper.getThemeId(this);
        }

        // Action bar
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // Background
            ActionBarHelper.configure(ab, false, themeHelper.getStyle(this, "list"));
            // Theme tinting
            ActionBarHelper.applyTheme(this, ab, themeColor);
        }

        // Get the list
        ListView listView = getListView();

        // Context menu
        registerForContextMenu(listView);

        // Background, etc.
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio43818_background_image);
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        // Whether track info was being fetched
        boolean getTrackInfo = false;

        // Any instance state restored
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                getTrackInfo = true;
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
                setTrackTitle(statusText);
            }
            refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingRefresh = false;
        // While the manager is already loading or expanding, no new request is made; the receiver
        // installs the result when it arrives.
        boolean loadingOrExpanding = Radio43818_PlaylistManager.isLoadingOrExpanding(this);
        if (!loadingOrExpanding) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio43818_track_types, R.array.Radio43818_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Example: a pending or shown track info dialog passes 0 as the max age, and
                // otherwise the saved file is accepted up to one day old.
                loadPlaylist(getTrackInfo || showingTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS);
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays
                // and shown at once, without the manager.
                playlist = new PlaylistBuilder(this)
                        .setName("Radio43818/radio_playlist_303239_315366_43818")
                        .addTracks(this, R.array.Radio43818_track_files, R.array.Radio43818_track_titles, R.array.Radio43818_track_descriptions, R.array.Radio43818_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();

                refreshList(listView);
            }
        } else {
            // With a saved bundle these flags were already restored above, so they are recomputed
            // only on a fresh start.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio43818_track_types, R.array.Radio43818_track_files);
            }

            if (Radio43818_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Make the volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Register for life cycle events
        ActivityTracker.onCreate(this);

        // Register with receiver helper
        ReceiverHelper.register(this);

        // Rotation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Records the display rotation at creation.
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // menuInfo is cast to AdapterContextMenuInfo, so this menu is meant for the list view
        // registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Items are added with the raw position as their id, and onContextItemSelected adds
        // positionOffset again.
        int index = info.position + positionOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in startSetRingtone.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Id 2 is the track info dialog, whose view is kept in trackInfoView for onPrepareDialog and
     * onSaveInstanceState. Id 3 is an indeterminate progress dialog shown while the info loads. Id
     * 0 comes from DialogHelper.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        ProgressDialog progressDialog;
        AlertDialog.Builder builder;
        switch (id) {
            case 2: // Track info
                final LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener2(this));
                builder.setOnCancelListener(new ResetFlagOnCancelListener2(this));
                dialog = builder.create();
                break;
            case 3: // Getting track info
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
                dialog = progressDialog;
                break;
            case 0:
                dialog = DialogHelper.createDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider gets an intent built when the menu is created, so it describes the
        // track current at that moment.
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Action bar + overflow menu tweaks
        ActionBarHelper.addMenuItems(inflater, menu);

        // Keep the refresh action only when the playlist can be refreshed
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshing) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Complete
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Unregister for lifecycle events
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService service = audioService;
        // Cancel a track info task
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        // Clearing the reference makes the service checks in the remaining methods treat it as
        // unbound.
        audioService = null;

        // Release the background image
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Positions that map below 0 after the offset, such as headers, are ignored.
        int index = position + positionOffset;
        // Start the selected item
        if (index >= 0) {
            playTrack(index);

            // Analytics
            Analytics.trackEvent("Radio", "Play", "Radio43818");
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Switch on menu item selected
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            // The scroll position is saved before expanding, so refreshList can restore it when
            // the expanded list arrives.
            case R.id.refresh:
                // Save scroll position
                savePlaybackState();

                // Update the list
                expandPlaylist();

                // Analytics
                Analytics.trackEvent("Radio", "Refresh", "Radio43818");
                Analytics.trackEvent("Radio", "Refresh", null);

                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            // The shuffle items leave handled false, so ActionBarHelper and then the superclass
            // also see them.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // The repeat items count as handled only when a playlist exists; otherwise they fall
            // through to ActionBarHelper.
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
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }

        // Unhandled items go to ActionBarHelper first, and to the superclass only when the helper
        // declines them.
        if (!handled) {
            // Check if the action bar helper handled it
            if (!ActionBarHelper.handleMenuItem(this, item)) {
                // Let the base class handle it
                handled = super.onOptionsItemSelected(item);
            } else {
                handled = true;
            }
        }

        return handled;
    }

    /**
     * The list position is written on each pause, so refreshList can restore it after a reload.
     */
    @Override
    protected void onPause() {
        // Unregister from activity tracker notifications
        ActivityTracker.onPause(this);

        super.onPause();

        // Save the list position
        savePlaybackState();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each section shows its heading, line and text when the value is non-empty, and hides all
        // three otherwise; an empty title shows track_has_no_title instead.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView;
                    TextView textView2;
                    View view;
                    // Title
                    textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    // Artist
                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistView1 = trackInfoView.findViewById(R.id.artist_line);
                    textView2 = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (artistView1 != null) {
                            artistView1.setVisibility(View.VISIBLE);
                        }
                        if (textView2 != null) {
                            textView2.setText(trackInfoArtist);
                            textView2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.GONE);
                        }
                        if (artistView1 != null) {
                            artistView1.setVisibility(View.GONE);
                        }
                        if (textView2 != null) {
                            textView2.setVisibility(View.GONE);
                        }
                    }

                    // Album
                    view = trackInfoView.findViewById(R.id.album_heading);
                    View albumView1 = trackInfoView.findViewById(R.id.album_line);
                    textView2 = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (albumView1 != null) {
                            albumView1.setVisibility(View.VISIBLE);
                        }
                        if (textView2 != null) {
                            textView2.setText(trackInfoAlbum);
                            textView2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (albumView1 != null) {
                            albumView1.setVisibility(View.GONE);
                        }
                        if (textView2 != null) {
                            textView2.setVisibility(View.GONE);
                        }
                    }

                    // Year
                    view = trackInfoView.findViewById(R.id.year_heading);
                    View yearView1 = trackInfoView.findViewById(R.id.year_line);
                    textView2 = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (yearView1 != null) {
                            yearView1.setVisibility(View.VISIBLE);
                        }
                        if (textView2 != null) {
                            textView2.setText(trackInfoYear);
                            textView2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (yearView1 != null) {
                            yearView1.setVisibility(View.GONE);
                        }
                        if (textView2 != null) {
                            textView2.setVisibility(View.GONE);
                        }
                    }

                    // Shoutcast
                    view = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastView1 = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView2 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastView1 != null) {
                            shoutcastView1.setVisibility(View.VISIBLE);
                        }
                        if (textView2 != null) {
                            textView2.setText(trackInfoShoutcast);
                            textView2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (shoutcastView1 != null) {
                            shoutcastView1.setVisibility(View.GONE);
                        }
                        if (textView2 != null) {
                            textView2.setVisibility(View.GONE);
                        }
                    }

                    // Description
                    view = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionView1 = trackInfoView.findViewById(R.id.description_line);
                    textView2 = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (descriptionView1 != null) {
                            descriptionView1.setVisibility(View.VISIBLE);
                        }
                        if (textView2 != null) {
                            textView2.setText(trackInfoDescription);
                            textView2.setVisibility(View.VISIBLE);

                            // Scroll to the restored position if applicable
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted to the scroll view's queue, not run at once, so the
                                // scroll happens after the current pass.
                                scrollView.post(new ScrollToPositionRunnable4(this, scrollView));
                            }
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (descriptionView1 != null) {
                            descriptionView1.setVisibility(View.GONE);
                        }
                        if (textView2 != null) {
                            textView2.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            if (trackInfoItem != null) {
                AudioItem lastItemQueried = trackInfoItem;
                if (lastItemQueried.getTrackType().isLiveStream()) {
                    // Live stream
                    trackInfoItem = lastItemQueried;
                    ShowShoutcastInfoListener2 listener = new ShowShoutcastInfoListener2(this, lastItemQueried);
                    RemoteInfoTask asyncTask = new RemoteInfoTask(listener);
                    trackInfoTask = asyncTask;
                    asyncTask.execute(new String[]{lastItemQueried.getUri()});
                } else {
                    // Audio item
                    trackInfoItem = lastItemQueried;
                    ShowMediaMetadataListener2 listener = new ShowMediaMetadataListener2(this, lastItemQueried);
                    if (lastItemQueried.isAsset()) {
                        AssetInfoTask asyncTask = new AssetInfoTask(listener);
                        trackInfoTask = asyncTask;
                        try {
                            String uri = lastItemQueried.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Example: folder "music" and URI "a.mp3" give "music/a.mp3". A null
                            // or empty folder, or no playlist, uses the URI alone.
                            String assetName = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            AssetFileDescriptor fd = getAssets().openFd(assetName);
                            asyncTask.execute(new AssetFileDescriptor[]{fd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            // And show dialog
                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnable(this, lastItemQueried));
                            }
                        }
                    } else {
                        TrackInfoLoader asyncTask = new TrackInfoLoader(listener);
                        trackInfoTask = asyncTask;
                        asyncTask.execute(new String[]{lastItemQueried.getUri()});
                    }
                }
            } else {
                // A null item posts an error toast runnable and records the failure in analytics.
                if (handler != null) {
                    handler.post(new UnableToGetTrackInfoToastRunnable(this));
                }

                // Analytics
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

        // Expand or reload an expandable playlist
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio43818_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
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
            // Restore state
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        // Register for activity tracker notifications
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is underway; onPause resets the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save state
        listState = getListView().onSaveInstanceState();
        // The keys written here mirror the ones onCreate and onRestoreInstanceState read.
        outState.putParcelable("listState", listState);

        // What track the info is being loaded for, if any
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        // Track info dialog
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is stored only while the dialog shows, so a later restore defaults to
        // 0.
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

        // Action bar / progress
        outState.putBoolean("StartProgressWhenActionReady", refreshing);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Forward start to the activity tracker
        ActivityTracker.onStart(this);

        // Apply the theme color to the action bar
        ActionBarHelper.updateTheme(getSupportActionBar(), themeColor);

        // The type of playback the service should do
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind the audio service so the state can be updated while this activity is visible
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent serviceIntent = new Intent("com.mivorio.dev315366.app303239.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        // Register for playback service events
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio43818$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Register for set ringtone service events
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio43818$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Register for playlist manager events
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.Radio43818.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303239.Radio43818.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303239.Radio43818.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303239.Radio43818.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303239.Radio43818.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio43818$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Update UI
        updateNowPlayingUi();

        // Start recording page view for analytics
        Analytics.startSession(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save the list
        if (playlistExpandable) {
            if (!Radio43818_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // Cancel the pending task
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        // Unbinding happens only once the connection reported a bind, and both flags reset so the
        // next onStart binds again.
        if (serviceBound) {
            // Stop listening for changes and unbind
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // Playback service events
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // Ringtone
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        // Playlist manager events
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Forget references to views
        trackTitleView = null;
        seekBar = null;

        // Remove the action bar progress indicator
        hideRefreshProgress();

        // Unregister for lifecycle events
        ActivityTracker.onStop(this);

        // Stop recording page view for analytics
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
