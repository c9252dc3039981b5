/*
 * Activity listing a radio playlist built from track resource arrays, with playback run by
 * AudioService, bound in onStart. For expandable tracks, onCreate, onRestart and the refresh item
 * ask Radio43809_PlaylistManager to load or expand the list; PlaylistManagerReceiver then replaces
 * the playlist field and syncs it into the service, while AudioServiceReceiver turns playback
 * broadcasts into title, clock and button updates. onStart binds the service and registers all
 * three receivers, and onStop saves, unbinds and unregisters, so the receivers act only in
 * between. Taps and menu items become intents for the audio, cache and ringtone services.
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

public class Radio43809 extends SherlockListActivity implements View.OnClickListener {

    /**
     * File name sent with every load, expand and save request to the playlist manager, so all
     * three act on the same stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Radio43809_playlist.json";

    /**
     * Name given to every playlist built here, both by the direct build in onCreate and by the
     * template in expandPlaylist.
     */
    static final String PLAYLIST_PATH = "Radio43809/radio_playlist_303239_315366_43809";

    /**
     * Keys in the activity's private preferences from getPreferences: savePlayerState writes all
     * four, and updatePlaylistView reads the two list keys back to restore the scroll position.
     */
    private static final String PLAYER_STATE = "playerState";
    private static final String CURRENT_TRACK = "currentTrack";
    private static final String LIST_INDEX = "listIndex";
    private static final String LIST_TOP = "listTop";

    /**
     * Keys in the separate AudioActivity preferences file, holding enum names; the repeat button
     * in onClick reads REPEAT_MODE back, so the stored value, not the playlist, decides the next
     * mode.
     */
    private static final String REPEAT_MODE = "REPEAT_MODE";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";

    /**
     * Playlist shown by the list; for expandable tracks it stays null until
     * PlaylistManagerReceiver installs the loaded or expanded list.
     */
    Playlist playlist;
    /**
     * Cache service used for downloads, deletes and progress resets when set; download and delete
     * selections fall back to starting AudioCacheService with an intent while it is null.
     */
    AudioCacheService cacheService;
    /**
     * Audio service the screen drives; null when none is attached and cleared again in onDestroy,
     * so its uses sit behind null checks or isPlayingThisPlaylist.
     */
    AudioService audioService;

    private PlayerType streamMode = PlayerType.STREAM;
    private boolean rotation;
    /**
     * One Toast reused by showToast and created on first use, so a new mode message replaces the
     * text of the previous one.
     */
    private Toast toast = null;
    private MenuItem refreshItem;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Cached title view. playTrack and onStop reset it to null, and updatePlaybackUi rewrites the
     * title from the service only while it is null, so clearing it forces one title refresh.
     */
    private TextView trackTitleView;
    /**
     * Time view; stopBlinking needs it to be set, and updatePlaybackUi posts positionUpdater on
     * it.
     */
    TextView timeView;
    /**
     * Seek bar, looked up only by resetProgress and cleared in onStop; while null the audio
     * receiver updates just the time text.
     */
    SeekBar seekBar;
    private ImageView backgroundView;

    private Radio43809$PlaylistManagerReceiver playlistReceiver;
    private Radio43809$AudioServiceReceiver audioReceiver;
    private Radio43809$SetRingtoneReceiver ringtoneReceiver;

    /**
     * -1 means no theme resolved yet; onCreate then asks ActionBarHelper, and the id is reused for
     * the action bar and the share fallback title.
     */
    int themeId = -1;
    /**
     * True when the track resources can be expanded by the playlist manager; it decides whether
     * the refresh item exists, whether onStop saves and whether onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * Set when refresh progress was requested before the refresh menu item existed;
     * onCreateOptionsMenu replays it, and it survives recreation under
     * START_PROGRESS_WHEN_ACTION_READY.
     */
    private boolean refreshInProgress;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * When true, the next updatePlaylistView may start track 0 in the service; that method clears
     * it after one attempt.
     */
    boolean needsReload;
    /**
     * Last text given to setTrackTitle, kept even when the view is missing; it is saved across
     * recreation and compared with the no-track string by AudioServiceReceiver.
     */
    String statusText;

    /**
     * serviceBound is read here and reset in onStop; bindRequested marks a bindService call
     * already made, so onStart and playTrack do not bind twice before serviceBound is set.
     */
    boolean serviceBound = false;
    boolean cacheServiceBound;
    private boolean bindRequested = false;

    /**
     * List view state from onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable listState;
    private static boolean initialized = true;

    /**
     * Flags that decide which context menu entries are added and whether the matching selections
     * act; of the four, only sharing is on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareVisible = false;
    boolean timeHidden = false;

    /**
     * Cancelled with interruption in onStop when present.
     */
    private CacheStateUpdateTask loadTask;
    CacheStateUpdateTask playlistTask;

    /**
     * Dialog ids for showDialog, handled in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ALERT = 0;

    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Sound types passed to setAsSound, forwarded to SetRingtoneService as RINGTONE_TYPE and
     * turned into labels by getTypeLabel, which accepts only these three values.
     */
    private static final int RINGTONE = 1;
    private static final int NOTIFICATION_SOUND = 2;
    private static final int ALARM_SOUND = 4;

    /**
     * Handler on the thread that created the activity, used by onPrepareDialog to post error
     * feedback so it runs after that method returns.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Running track info task; onPrepareDialog replaces it and onDestroy cancels it with
     * interruption.
     */
    TrackInfoTask infoTask;
    /**
     * Item whose information is being fetched; it is saved in instance state, so onCreate sees a
     * pending lookup after recreation.
     */
    AudioItem pendingTrack;
    /**
     * Content view of the track info dialog, created in onCreateDialog and filled in
     * onPrepareDialog.
     */
    private View trackInfoView;

    /**
     * Keys for the Bundle written by onSaveInstanceState and read in onCreate and
     * onRestoreInstanceState.
     */
    private static final String STATE_LIST_STATE = "listState";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLLY = "TrackInfoScrollY";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATUS_TEXT = "StatusText";

    /**
     * Values shown in the track info dialog; each empty or null value hides its row, and all of
     * them are carried across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info scroll view, written by onSaveInstanceState and read back in
     * onCreate.
     */
    int scrollY = 0;

    private static ThemeHelper viewStyler = new ThemeHelper();
    boolean showingTrackInfo = false;

    /**
     * Added to list positions to get playlist indexes; nothing in this class assigns it, so it
     * stays 0 and row 3 means playlist index 3.
     */
    private int positionOffset;

    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int rotationValue = -1;

    /**
     * Connection used by bindService in onStart and playTrack and by unbindService in onStop.
     */
    private ServiceConnection audioConnection = new PlayerConnection43809(this);
    private ServiceConnection playerConnection = new CacheConnection43809(this);
    /**
     * Timer driving BlinkRunnable43809; stopBlinking starts it and startBlinking stops it.
     */
    ProgressTimer seekTimer = new ProgressTimer(new BlinkRunnable43809(this));
    /**
     * Posted on the time view one second ahead by updatePlaybackUi while the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdater43809(this);

    /**
     * Static access to TimeFormatter for the receivers, which format broadcast positions with it.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Builds the "listening to" text for an audio item.
     *
     * @param audioItem AudioItem to describe.
     * @return The title with artist, album and year details, or the item's URI if it has no title.
     */
    private String getDisplayTitle(AudioItem audioItem) {
        String text;
        if (audioItem != null) {
            text = audioItem.getTitle();
            if (text != null && text.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one detail exists, joined by ", " in
                // artist, album, year order; title Song, artist Ann, no album and year 1999 gives
                // Song (Ann, 1999).
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                // Items with a shareable URI get it appended after a space, giving Song (Ann,
                // 1999) followed by the URI.
                if (audioItem.hasShareableUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + audioItem.getUri();
                }
            } else {
                // With no title the URI stands in for the whole text, without details or a second
                // URI; no URI either leaves it empty.
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    text = audioItem.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        // Every path ends in the listening_to format, so a null item still yields that format with
        // an empty argument.
        return getString(R.string.listening_to, text);
    }

    /**
     * @param position The position in the playlist.
     * @param type One of the RINGTONE, NOTIFICATION_SOUND or ALARM_SOUND values.
     */
    private void setAsSound(int position, int type) {
        // Checks run in order: mounted external storage, a playlist, a valid item, then type
        // limits; each failure shows a long Toast and starts no service.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // An out-of-range position gives null here and the could-not-get-item Toast
                // instead of an exception.
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    // Live streams are refused for every sound type, and the Toast names the type
                    // through getTypeLabel.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(Radio43809.this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else if (!isPhoneDevice() && type == RINGTONE) {
                        Toast.makeText(Radio43809.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The service gets the item, the playlist folder and the type in one
                        // intent; startService returns without waiting for the work.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(Radio43809.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Radio43809.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Radio43809.this, this.getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    private void loadPlaylist(long maxAgeMilliseconds) {
        // Asks the manager to load PLAYLIST_FILENAME with a maximum age in milliseconds: onCreate
        // passes 0 while track info is being restored and one day otherwise, and onRestart passes
        // one day.
        Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43809.PlaylistManager.action.LOAD", null, this, Radio43809_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * @param playlistView The playlist ListView.
     */
    private void updatePlaylistView(ListView playlistView) {
        // Does nothing without a list view, including the needsReload step.
        if (playlistView != null) {
            // The adapter is created once; later calls swap the playlist into the same adapter
            // instead of replacing it.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Radio43809.this, playlist, R.layout.audio_list_row_radio43809));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the scroll position written by savePlayerState on every call, so each load
            // or expansion returns to the saved row; without saved values row 0 at offset 0 is
            // shown.
            SharedPreferences prefs = Radio43809.this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final int index = prefs.getInt(LIST_INDEX, 0);
                final int top = prefs.getInt(LIST_TOP, 0);
                getListView().setSelectionFromTop(index, top);
            }

            if (needsReload && playlist != null && audioService != null) {
                boolean playlistIsPlaying = playlist.matches(audioService.getPlaylist());
                // Start from track 0 if the service is idle, or if it is stopped on a different
                // playlist. A service already busy with this playlist is left alone.
                if (audioService.isIdle() || (audioService.isStopped() && !playlistIsPlaying)) {
                    playTrack(0);
                }
                // Cleared even when no track was started, so the automatic start is tried at most
                // once per request.
                needsReload = false;
            }
        }
    }

    /**
     * Static bridge letting PlaylistManagerReceiver reach the private updatePlaylistView.
     */
    static void refreshPlaylistView(Radio43809 radio, ListView view) {
        radio.updatePlaylistView(view);
    }

    /**
     * @param mode The new playlist mode.
     * @param message Message to display as a Toast or null to not display one.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        // The activity's playlist and the service's playlist can be different objects, so both
        // receive the mode.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        final Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(mode);
        }

        // Stored by enum name under PLAYLIST_MODE; commit writes synchronously before returning.
        SharedPreferences prefs = Radio43809.this.getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }

        // Menu items pass null, so only the shuffle button shows a Toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * @param mode The new repeat mode.
     * @param message Message to display as a Toast or null to not display one.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // Set on the service itself rather than on its playlist, and on the activity's playlist
        // when there is one.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        // Storing the name keeps the repeat button's cycle in step with the menu items, since
        // onClick reads this value to choose the next mode.
        SharedPreferences prefs = Radio43809.this.getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * @param message Message to display.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // Created lazily with empty text and reused, so quick repeated presses update one
            // Toast.
            if (toast == null) {
                toast = Toast.makeText(Radio43809.this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * @param visible If true and this playlist is playing, the pause button is shown instead of the play button.
     */
    private void updatePlayPauseButtons(boolean visible) {
        // Another playlist playing forces the play button even if the caller passed true; when
        // both views exist exactly one of them ends up visible.
        visible = visible && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (visible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (visible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Flags read by the receivers; their values are fixed.
    static boolean isSeekBarEnabled() {
        return false;
    }

    static boolean isCachedFile(Radio43809 radio, String uri) {
        // True only with an attached cache service, a non-empty URI and an existing file at the
        // cache service's path for that URI.
        return radio.cacheService != null && uri != null && uri.length() > 0 && new File(radio.cacheService.getFilePath(uri)).exists();
    }

    /**
     * @param position The position of the AudioItem to play.
     */
    private void playTrack(int position) {
        // Precondition: the list adapter exists, which updatePlaylistView ensures; the item is
        // read from the adapter at the same position set on the playlist.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        final AudioItem item = (AudioItem) getListAdapter().getItem(position);
        // Without an item or an attached service only the playlist index changes and nothing is
        // sent.
        if (item != null && audioService != null) {
            // The playlist is handed over before the play intent so TRACK_INDEX refers to this
            // list, and autoplay is switched off first.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, Radio43809.this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", position);
            startService(intent);
            // Makes the next updatePlaybackUi rewrite the title from the service.
            trackTitleView = null;
            // When unbound, binds with the same play intent and sets bindRequested so onStart does
            // not bind again; when bound, the screen is refreshed at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, keeping its current track if the service plays the same list.
     */
    static void syncWithService(Radio43809 radio, Playlist playlist) {
        if (radio.audioService != null && playlist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // The current track is carried over only when the service holds a different object
                // that still represents the same list (matches). An unrelated list makes the
                // method return without replacing the service's playlist.
                if (!servicePlaylist.isEqualTo(radio.playlist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    // The service's index is kept while it still points at the service's current
                    // item; otherwise the new list is searched for that item, first as an object
                    // and then by URI.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), radio.audioService.getCurrentItem())) {
                        AudioItem current = radio.audioService.getCurrentItem();
                        if (current != null) {
                            index = playlist.indexOf(current);
                            if (index == -1) {
                                index = playlist.indexOfUri(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's own current index
                    // in place.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied only when the service already has a
                // playlist.
                playlist.setPlaybackState(radio.audioService.getState());
            }
            // Unless the early return fired, the service now holds and refreshes the given
            // playlist.
            radio.audioService.setPlaylist(playlist);
            radio.audioService.refresh();
        }
    }

    /**
     * Static bridge letting the receivers reach the private updatePlayPauseButtons.
     */
    static void updateButtons(Radio43809 radio, boolean playing) {
        radio.updatePlayPauseButtons(playing);
    }

    /**
     * @param timeText The current play time.
     */
    private void setTimeText(String timeText) {
        // The time view is looked up once and cached; without it the call changes nothing.
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(timeText);
        }
    }

    static boolean isTimeEnabled() {
        return true;
    }

    /**
     * @param type One of the RINGTONE, NOTIFICATION_SOUND or ALARM_SOUND values.
     * @return The name of the requested type.
     */
    private String getTypeLabel(int type) {
        // Any value besides the three sound types throws IllegalArgumentException.
        switch (type) {
            case RINGTONE:
                return getString(R.string.ringtone);
            case NOTIFICATION_SOUND:
                return getString(R.string.notification_sound);
            case ALARM_SOUND:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * @param trackTitle The title of the currently playing track.
     */
    private void setTrackTitle(String trackTitle) {
        // statusText is set before the view check, so the title is remembered for saved state even
        // without a view.
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    static boolean isNowPlayingEnabled() {
        return true;
    }

    /**
     * Clears the field and returns null, the value it now holds; resetScrollY, clearInfoTask,
     * clearNeedsReload and clearPlaylistTask follow the same pattern.
     */
    static AudioItem clearPendingTrack(Radio43809 radio) {
        radio.pendingTrack = null;
        return null;
    }

    static boolean isCacheEnabled() {
        return false;
    }

    static int resetScrollY(Radio43809 radio) {
        radio.scrollY = 0;
        return 0;
    }

    /**
     * PlaylistManagerReceiver applies this to every loaded or expanded playlist, so repeat starts
     * OFF after each update.
     */
    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearInfoTask(Radio43809 radio) {
        radio.infoTask = null;
        return null;
    }

    /**
     * Asks the playlist manager to expand the playlist from the track resources.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43809.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio43809_PlaylistManager.class);
        // A template with the name, modes and owner becomes the manager's current playlist, and
        // the intent carries the four track resource arrays and asks for a save after expanding.
        Playlist tempPlaylist = new PlaylistBuilder(this).setName(PLAYLIST_PATH).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        // If the builder returns null no request is sent; a Toast is shown and the list is redrawn
        // with the existing playlist.
        if (tempPlaylist != null) {
            Radio43809_PlaylistManager.setCurrentPlaylist(tempPlaylist);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43809_track_files).putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43809_track_titles)
                    .putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43809_track_descriptions).putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43809_track_types)
                    .putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME).putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Shows the progress item now, or records the request if the menu is not built yet.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updatePlaylistView(getListView());
        }
    }

    /**
     * @return The playlist mode for this Activity.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            // Priority is the activity's playlist, then the service, then SEQUENTIAL when neither
            // exists.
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
     * Saves the list position and the player state.
     */
    private void savePlayerState() {
        // Saves the first visible row and the pixel offset of its top; row 5 scrolled 12 px up is
        // stored as 5 and -12, which setSelectionFromTop restores.
        final int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // An empty list has no child, so the offset falls back to 0.
        final int listTop = view == null ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX, listIndex);
                editor.putInt(LIST_TOP, listTop);
                // Player state and current index are written only when a playlist exists; the list
                // position always is.
                if (playlist != null) {
                    editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
                    editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Static bridge letting the receivers reach setTrackTitle, which also updates statusText.
     */
    static void updateTrackTitle(Radio43809 radio, String title) {
        radio.setTrackTitle(title);
    }

    /**
     * Static bridge letting the receivers reach setTimeText.
     */
    static void updateTime(Radio43809 radio, String time) {
        radio.setTimeText(time);
    }

    /**
     * @return True if audio service is playing the current playlist, else false.
     */
    final boolean isPlayingThisPlaylist() {
        // Uses matches rather than identity, so a different playlist object that matches the
        // service's still counts.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    static void stopBlinking(Radio43809 radio) {
        // Both the timer and the time view must exist. Otherwise the blink is not ended.
        if (radio.seekTimer != null && radio.timeView != null) {
            radio.seekTimer.start();
            radio.timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @return True if device is a phone, else false.
     */
    private boolean isPhoneDevice() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE reports a device
        // without telephony.
        if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        }
        return false;
    }

    /**
     * @return A share intent.
     */
    private Intent createShareIntent() {
        String text = "";
        // With a current track in the service, its now-playing text is used unless it is empty or
        // the no-track string, and a shareable URI is appended after a space.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackText = audioService.getNowPlayingText();
            if (trackText != null && trackText.length() > 0 && !trackText.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, trackText);
            }
            AudioItem track = audioService.getCurrentItem();
            if (track != null && track.hasShareableUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + track.getUri();
            }
        } else {
            // Otherwise the playlist's current item is described by getDisplayTitle, as long as an
            // index is set.
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                text = getDisplayTitle(playlist.getCurrentItem());
            }
        }
        // Falls back to the listening_to text with the action bar title when the steps above gave
        // nothing.
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getTitle(Radio43809.this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Show the progress item on the ActionBar.
     */
    private void showRefreshProgress() {
        // Without a refresh item the request is only recorded in refreshInProgress, and
        // onCreateOptionsMenu calls this again once the item exists; with one, the item shows the
        // progress layout and the flag is cleared.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Looks the seek bar up if needed, sets it to 0 and shows 0:00.
     */
    static void resetProgress(Radio43809 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

    /**
     * Hide the progress item from the ActionBar.
     */
    final void hideRefreshProgress() {
        // Clears refreshInProgress even without a menu item, so a recorded request is dropped too.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Update the track title, position, and play/pause buttons.
     */
    final void updatePlaybackUi() {
        // Does nothing unless the service plays this playlist, so another list's playback leaves
        // the screen untouched.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title comes from the service only while the cached view is null, that is
                // after playTrack, onStop or a first start.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 shows 0:00.
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                // Schedules positionUpdater one second ahead only while playing and only once the
                // time view has been looked up.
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
     * Save the playlist.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43809.PlaylistManager.action.SAVE", null, this, Radio43809_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The manager takes the playlist from its static current slot, so it is set before the
        // SAVE request, which carries only the file name.
        Radio43809_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startBlinking(Radio43809 radio) {
        // Stops seekTimer; stopBlinking starts it again.
        if (radio.seekTimer != null) {
            radio.seekTimer.stop();
        }
    }

    static void playFirstTrack(Radio43809 radio) {
        radio.playTrack(0);
    }

    static boolean clearNeedsReload(Radio43809 radio) {
        radio.needsReload = false;
        return false;
    }

    static CacheStateUpdateTask clearPlaylistTask(Radio43809 radio) {
        radio.playlistTask = null;
        return null;
    }

    /**
     * Called when an Activity, started with startActivityForResult, ends.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Callback for when Back button is pressed.
     */
    @Override
    public void onBackPressed() {
        // The tracker is told before the superclass handles back, which may finish the activity.
        ActivityTracker.onBackPressed(Radio43809.this);
        super.onBackPressed();
    }

    /**
     * Callback for when a view is clicked.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            // Play hands this playlist to the service and asks it to play the current index, or 0
            // with no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, Radio43809.this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.trackEvent("Radio", "Play", "Radio43809");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, Radio43809.this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Radio43809.this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service only when it plays this playlist; otherwise
                // only the local current index moves and the rows are redrawn, without starting
                // playback.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, Radio43809.this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio43809.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, Radio43809.this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio43809.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffle on, so a press switches back to
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The current mode comes from the stored preference, default OFF, and cycles OFF,
                // ONE_TRACK, ALL_TRACKS, OFF; a stored name that is no RepeatMode makes valueOf
                // throw.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE)
                        .getString(REPEAT_MODE, RepeatMode.OFF.name()));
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
     * Called when an item in an AdapterContextMenu is selected.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        boolean result = false;
        // Item ids are list positions set in onCreateContextMenu, turned into playlist indexes by
        // adding positionOffset.
        final int id = menuItem.getItemId();
        // An id of -1 goes straight to the superclass.
        if (id != -1) {
            result = true;
            int position = positionOffset + id;
            switch (menuItem.getGroupId()) {
                // The track info group records the item and shows the progress dialog, whose
                // onPrepareDialog starts the lookup.
                case 6:
                    if (playlist != null) {
                        final AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            item.getTrackType().isLiveStream();
                            pendingTrack = item;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 1:
                    // The enable flags are checked again here, so a selection acts only for a type
                    // that is enabled now.
                    if (ringtoneEnabled) {
                        setAsSound(position, RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsSound(position, NOTIFICATION_SOUND);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsSound(position, ALARM_SOUND);
                    }
                    break;
                case 4:
                    // Shares the selected row's description rather than the current track, with
                    // the same action bar title fallback as createShareIntent.
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            final AudioItem item = playlist.getItem(position);
                            if (item != null) {
                                String text = getDisplayTitle(item);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ActionBarHelper.getTitle(Radio43809.this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(Radio43809.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Radio43809.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }

                    }
                    break;
                // Groups 11 and 12 download with and without autoplay: the attached cache service
                // is called directly, otherwise AudioCacheService is started with the URI;
                // non-downloadable items and live streams are skipped.
                case 11:
                    if (playlist != null) {
                        final AudioItem item = playlist.getItem(position);
                        if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadAudio(item.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Radio", "Play", "Radio43809");
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        final AudioItem item = playlist.getItem(position);
                        if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadAudio(item.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs an attached cache service and has no intent fallback.
                case 13:
                    if (playlist != null && cacheService != null) {
                        final AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            cacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                // If the row is the current track of the playing list the service rewinds it; the
                // cache progress is set to 0 when a cache service exists, and rows are redrawn
                // only when something changed.
                case 18:
                    boolean refresh = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.processRewindRequest();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(position), 0);
                            }
                            refresh = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(position), 0);
                            refresh = true;
                        }
                    }
                    if (refresh) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Pause and stop act only on the current track of the list the service is playing;
                // other rows do nothing.
                case 16:
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, Radio43809.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, Radio43809.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // Both play groups behave the same: start the row's track and record a play event.
                case 15:
                    playTrack(position);
                    Analytics.trackEvent("Radio", "Play", "Radio43809");
                    break;
                case 14:
                    playTrack(position);
                    Analytics.trackEvent("Radio", "Play", "Radio43809");
                    break;
                // Deletes the cached audio through the cache service, or else by starting
                // AudioCacheService with a DELETE intent.
                case 19:
                    if (playlist != null) {
                        final AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            if (cacheService != null) {
                                cacheService.deleteAudio(item.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", item.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Unknown groups fall to the superclass.
                default:
                    result = super.onContextItemSelected(menuItem);
            }
        } else {
            result = super.onContextItemSelected(menuItem);
        }
        return result;
    }

    /**
     * Called to initialize the Activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls stub is inflated with the radio layout; if inflation gives no view the stub
        // is hidden.
        final ViewStub controlsView = (ViewStub) findViewById(R.id.music_controls);
        if (controlsView != null) {
            controlsView.setLayoutResource(R.layout.radio_controls);
            controlsView.setInflatedId(-1);
            View inflated = controlsView.inflate();
            if (inflated == null) {
                controlsView.setVisibility(View.GONE);
            } else {
                TextView text = (TextView) inflated.findViewById(R.id.track_title);
                if (text != null) {
                    // parseColor throws IllegalArgumentException for a malformed color, in which
                    // case the title keeps its layout color.
                    try {
                        final String colorString = "#bebebe";
                        text.setTextColor(android.graphics.Color.parseColor(colorString));
                    } catch (IllegalArgumentException e) {
                        // Ignore.
                    }
                }
            }
        }

        // Button lookups are cached, and all three route taps to onClick.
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
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, viewStyler.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();

        // Enables long-press menus on the rows, built in onCreateContextMenu and handled in
        // onContextItemSelected.
        registerForContextMenu(listView);

        backgroundView = (ImageView) findViewById(R.id.background_image);
        if (backgroundView != null) {
            BitmapLoader.loadScaledBitmap(backgroundView, getResources(), R.drawable.radio43809_background_image);
        }
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            final int colorValue = 0x7F333333;
            frostingView.setBackgroundColor(colorValue);
        }

        boolean showTrackInfo = false;
        // Restores the track info dialog state, the title and the refresh flags saved by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            pendingTrack = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            // A pending lookup counts as showing track info, which changes the maximum playlist
            // age below.
            showTrackInfo = showingTrackInfo || pendingTrack != null;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            scrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            // The restored title is shown at once instead of waiting for a broadcast.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        needsReload = false;
        // When the manager is idle, expandable tracks are loaded from the saved file, and others
        // are built directly from the four resource arrays and shown at once.
        if (!Radio43809_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio43809_track_types, R.array.Radio43809_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Maximum age 0 while track info is being restored, otherwise 1000 × 60 × 60 × 24
                // = 86,400,000 ms, one day.
                long maxAgeMilliseconds = showingTrackInfo || showTrackInfo ? 0L : 1000L * 60L * 60L * 24L;
                loadPlaylist(maxAgeMilliseconds);
            } else {
                playlist = new PlaylistBuilder(this).setName(PLAYLIST_PATH).addTracks(this, R.array.Radio43809_track_files, R.array.Radio43809_track_titles, R.array.Radio43809_track_descriptions,
                        R.array.Radio43809_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                updatePlaylistView(listView);
            }
        } else {
            // While the manager is already loading or expanding no second request is sent;
            // expandability is computed only on a fresh start and kept from saved state otherwise.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio43809_track_types, R.array.Radio43809_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion in progress shows, or records, the refresh progress.
            if (Radio43809_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(Radio43809.this);
        AppInitializer.init(this);

        // Stores the current display rotation in rotationValue.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotationValue = display.getRotation();
        }
    }

    /**
     * Called when a Context menu is to be shown.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast relies on the menu coming from the list view registered in onCreate.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        final int itemPosition = info.position + positionOffset;
        // Rows outside the playlist get no header and no entries.
        if (playlist != null && playlist.isValidIndex(itemPosition)) {
            final AudioItem item = playlist.getItem(itemPosition);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Entries use the list position as item id, which onContextItemSelected turns back
                // into a playlist index.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also requires a telephony device, matching the check in
            // setAsSound.
            if (ringtoneEnabled && isPhoneDevice()) {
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
     * Called when a Dialog is to be shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // The Activity keeps each dialog created here and calls onPrepareDialog before every
        // showing, so the content is filled there.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ALERT:
                dialog = DialogHelper.createDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                // The inflated view is kept in trackInfoView for onPrepareDialog to fill.
                trackInfoView = LayoutInflater.from(Radio43809.this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new RadioOkClickListener(this)).setOnCancelListener(new RadioCancelListener(this)).create();
                break;
            case DIALOG_GETTING_TRACK_INFO: {
                // Indeterminate progress dialog shown while the task started in onPrepareDialog
                // fetches track info; cancelling it goes to TrackInfoCancelListener.
                ProgressDialog pd = new ProgressDialog(Radio43809.this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new TrackInfoCancelListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Called to create the Options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // shareVisible stays false in this class, so the share item is removed and sharing comes
        // from the context menu.
        if (shareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        // The refresh item is kept only when needRefreshAction is set; its reference lets
        // showRefreshProgress and hideRefreshProgress change its action view, and a progress
        // request recorded earlier is replayed now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called when activity is being destroyed.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(Radio43809.this);
        super.onDestroy();
        AudioService temp = audioService;

        // Cancels a running track info lookup with interruption and drops the pending item and
        // service reference.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrack = null;
        audioService = null;

        // Clears the image and background drawable so the view no longer holds the loaded bitmap.
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * Callback for when a list item is clicked.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Plays the tapped row's track; with positionOffset at 0 the row index is the playlist
        // index.
        int itemPosition = positionOffset + position;
        if (itemPosition >= 0) {
            playTrack(itemPosition);
            Analytics.trackEvent("Radio", "Play", "Radio43809");
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Called when an item from the Options menu is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.share:
                result = true;
                startActivity(createShareIntent());
                break;
            // Refresh saves the list position first, so updatePlaylistView can restore it after
            // the expanded list replaces the old one.
            case R.id.refresh:
                result = true;
                savePlayerState();
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio43809");
                Analytics.trackEvent("Radio", "Refresh", null);
                break;
            case R.id.stop:
                result = true;
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, Radio43809.this, audioService.getClass());
                    startService(intent);
                }
                break;
            // Shuffle items leave result false, so the call still passes on to ActionBarHelper and
            // the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // Repeat items act only with a playlist, and only then report the item as handled.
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
            // Always shows the no-current-track Toast and reports the item handled.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService temp = audioService;
                }
                Toast.makeText(Radio43809.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
        }
        // Unhandled items go to ActionBarHelper first, then the superclass.
        return result || ActionBarHelper.handleMenuItem(Radio43809.this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Called when activity is being paused.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(Radio43809.this);
        super.onPause();
        // Saves list position and player state on every pause, so a later updatePlaylistView
        // restores the scroll.
        savePlayerState();
        rotation = false;
    }

    /**
     * Called to prepare a Dialog before it is shown.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Filled only while showingTrackInfo is set and the view exists; otherwise the dialog
            // keeps whatever it held.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // An empty title shows the no-title string instead of hiding the row.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View textView1View = trackInfoView.findViewById(R.id.artist_heading);
                View textView2View = trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each optional field has a heading, a line view and a text view, hidden together
                // when the value is empty; artist, album, year, stream info and description follow
                // the same pattern.
                if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
                    if (textView1View != null) {
                        textView1View.setVisibility(View.GONE);
                    }
                    if (textView2View != null) {
                        textView2View.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (textView1View != null) {
                        textView1View.setVisibility(View.VISIBLE);
                    }
                    if (textView2View != null) {
                        textView2View.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                textView1View = trackInfoView.findViewById(R.id.album_heading);
                textView2View = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
                    if (textView1View != null) {
                        textView1View.setVisibility(View.GONE);
                    }
                    if (textView2View != null) {
                        textView2View.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (textView1View != null) {
                        textView1View.setVisibility(View.VISIBLE);
                    }
                    if (textView2View != null) {
                        textView2View.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                textView1View = trackInfoView.findViewById(R.id.year_heading);
                textView2View = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() == 0) {
                    if (textView1View != null) {
                        textView1View.setVisibility(View.GONE);
                    }
                    if (textView2View != null) {
                        textView2View.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (textView1View != null) {
                        textView1View.setVisibility(View.VISIBLE);
                    }
                    if (textView2View != null) {
                        textView2View.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                textView1View = trackInfoView.findViewById(R.id.shoutcast_heading);
                textView2View = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
                    if (textView1View != null) {
                        textView1View.setVisibility(View.GONE);
                    }
                    if (textView2View != null) {
                        textView2View.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (textView1View != null) {
                        textView1View.setVisibility(View.VISIBLE);
                    }
                    if (textView2View != null) {
                        textView2View.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                textView1View = trackInfoView.findViewById(R.id.description_heading);
                textView2View = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
                    if (textView1View != null) {
                        textView1View.setVisibility(View.GONE);
                    }
                    if (textView2View != null) {
                        textView2View.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (textView1View != null) {
                        textView1View.setVisibility(View.VISIBLE);
                    }
                    if (textView2View != null) {
                        textView2View.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // Posts ScrollToLastPosition on the scroll view so it runs after this
                        // method returns.
                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            sv.post(new ScrollToLastPosition(Radio43809.this, sv));
                        }
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // A lookup starts each time the progress dialog is prepared: live streams query the
            // URI remotely, assets open a file descriptor, and anything else goes to
            // TrackInfoLoader.
            if (pendingTrack != null) {
                final AudioItem item = pendingTrack;
                final boolean isStream = item.getTrackType().isLiveStream();
                if (isStream) {
                    pendingTrack = item;
                    ShoutcastInfoCallback43809 streamCallback = new ShoutcastInfoCallback43809(Radio43809.this, item);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(streamCallback);
                    infoTask = remoteTask;
                    remoteTask.execute(item.getUri());
                } else {
                    pendingTrack = item;
                    TrackInfoMetadataCallback callback = new TrackInfoMetadataCallback(Radio43809.this, item);
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        infoTask = assetTask;
                        AssetFileDescriptor afd;
                        try {
                            String uri = item.getUri();
                            // Assets are opened relative to the playlist folder; folder tracks and
                            // URI song.mp3 give tracks/song.mp3, while a null or empty folder
                            // leaves the URI as is.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }
                            afd = getAssets().openFd(uri);
                            assetTask.execute(afd);
                        } catch (IOException ex) {
                            // On an open failure the lookup is dropped and the error runnable is
                            // posted, so the message appears after preparation ends.
                            ex.printStackTrace();
                            infoTask = null;
                            pendingTrack = null;
                            if (uiHandler != null) {
                                uiHandler.post(new TrackInfoErrorTask(Radio43809.this, item));
                            }
                        }
                    } else {
                        TrackInfoLoader loader = new TrackInfoLoader(callback);
                        infoTask = loader;
                        loader.execute(item.getUri());
                    }
                }
            } else {
                // Without a pending item a Toast runnable is posted and an error event is
                // recorded.
                if (uiHandler != null) {
                    uiHandler.post(new UnableToGetTrackInfoToast(Radio43809.this));
                }
                Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ALERT) {
            // Alert dialogs are prepared by DialogHelper.
            DialogHelper.prepareDialog(dialog);
        }
    }

    /**
     * Called when the Options menu is to be shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called when this activity is started after being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed after a restart.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus playlistState = Radio43809_PlaylistManager.readStatus(this);
            // An EXPANDED status repeats the expansion, a SAVED status reloads the file with a
            // one-day maximum age, and other statuses leave the list alone.
            if (playlistState == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistState == PlaylistStatus.SAVED) {
                final long maxAgeMilliseconds = 1000L * 60L * 60L * 24L;
                loadPlaylist(maxAgeMilliseconds);
            }
        }
    }

    /**
     * Called to restore the UI state of this Activity.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume applies it to the list view.
        listState = savedInstanceState.getParcelable(STATE_LIST_STATE);
    }

    /**
     * Called when activity is being resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and cleared, so later resumes keep the current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(Radio43809.this);
    }

    /**
     * Called by the system before the activity is recreated for a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Sets rotation; onPause clears it.
        rotation = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Called to save the UI state of this Activity.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is also kept in listState, which onResume applies and clears.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(STATE_LIST_STATE, listState);

        // pendingTrack is written only when set, so the restored value is null when no lookup was
        // pending.
        if (pendingTrack != null) {
            outState.putParcelable(GETTING_TRACK_INFO, pendingTrack);
        }
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is taken from the dialog only while it is showing; otherwise the key
        // is not written and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLLY, scrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        // Stored so a progress request recorded before the menu existed survives recreation.
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshInProgress);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        outState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Called when this Activity is first shown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        // Reads the player type preference into streamMode on each start.
        streamMode = PodcastPreferences.getPlayerType(this);

        // Binds only when neither bound nor already requested; PLAYER_TYPE carries the same value
        // the play button sends.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev315366.app303239.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null, and onStop unregisters and
        // nulls it, so every start registers each receiver exactly once.
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio43809$AudioServiceReceiver(Radio43809.this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio43809$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303239.Radio43809.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43809.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43809.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43809.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43809.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio43809$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // With no service attached yet this does nothing; otherwise it shows the state of a
        // service that kept running while the activity was stopped.
        updatePlaybackUi();
        Analytics.startSession(this, "Radio");
    }

    /**
     * Called when this Activity should stop.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved unless the manager is already saving or expanding, so no second
        // request overlaps it.
        if (playlistExpandable && !Radio43809_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinding resets both bind flags so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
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

        // Views are dropped so they are looked up again, and the title refreshed from the service,
        // after the next start.
        trackTitleView = null;
        seekBar = null;
        // Also clears refreshInProgress, so a recorded progress request does not carry past the
        // stop.
        hideRefreshProgress();
        ActivityTracker.onStop(Radio43809.this);

        Analytics.endSession(this);
    }

    /**
     * Called when the user is about to leave this activity.
     */
    @Override
    protected void onUserLeaveHint() {
        AudioService temp = audioService;
    }
}
