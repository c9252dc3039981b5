/*
 * Activity that lists the radio tracks and drives playback through a bound AudioService, sending
 * every play, pause, stop, skip and seek request as a start intent. Playlists come either straight
 * from resource arrays or, when expandable, from the playlist manager service, which answers load,
 * expand and save requests with broadcasts handled by the three receivers registered in onStart.
 * Those receivers call back into the package-private methods here (setTrackTitle,
 * updatePlayPauseButtons, refreshList, syncServicePlaylist, updatePlaybackState), so the playlist,
 * audioService and the cached views form state shared with them. onStop unbinds, unregisters the
 * receivers and saves the playlist. Track info uses two dialogs: id 3 shows progress and starts a
 * fetch task, id 2 shows the result.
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

public class Radio43814 extends SherlockListActivity implements android.view.View.OnClickListener {
    private static boolean enabled = true;
    private static ThemeHelper themeProvider = new ThemeHelper();

    /**
     * Stays -1 until onCreate resolves it from ActionBarHelper; onStart and the share fallbacks
     * pass it back to ActionBarHelper.
     */
    int themeId = -1;
    private PlayerType playbackSource = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * serviceBound and bindRequested together keep bindService from being called twice: onStart
     * and playTrack bind only while no bind is pending, and onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Flags for the context menu entries; onCreateContextMenu and onContextItemSelected check the
     * same flag, so a disabled entry can neither be shown nor acted on.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = false;
    /**
     * Whether the playlist is built by the playlist manager; it decides whether onRestart reloads
     * and onStop saves, and it survives recreation through the saved state.
     */
    private boolean playlistExpandable;
    /**
     * When false, onCreateOptionsMenu removes the refresh item and refreshMenuItem stays null.
     */
    private boolean needRefreshAction;
    private boolean configChanging;
    /**
     * Added to list positions to get playlist indices; it is never assigned in this class, so at
     * its default 0 a list position equals a playlist index.
     */
    private int listOffset;
    private int lastRotation = -1;
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; the receivers
     * compare it to the no-track string, and it is saved and restored across recreation.
     */
    String statusText;
    boolean cacheServiceBound;
    /**
     * A one-shot request consumed by refreshList; onCreate sets it to false before any playlist is
     * built.
     */
    boolean pendingSync;
    boolean timeHidden = false;
    /**
     * The trackInfo* strings feed the id-2 dialog in onPrepareDialog and are saved in
     * onSaveInstanceState so the dialog can be rebuilt after recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched: set before showDialog(3), read by onPrepareDialog, saved
     * as GettingTrackInfo, and cleared when the asset cannot be opened or the activity is
     * destroyed.
     */
    AudioItem pendingTrackInfoItem;
    int trackInfoScrollY;
    CacheSyncTask3 pendingItemTask;
    private MenuItem refreshMenuItem;
    private View trackInfoView;
    private Parcelable listState;
    /**
     * Remembers a spinner request made before the options menu exists; onCreateOptionsMenu replays
     * it once refreshMenuItem is known.
     */
    private boolean showProgress;
    TrackInfoTask trackInfoTask;
    Playlist playlist;
    private TextView trackTitleView;
    SeekBar seekBar;
    TextView timeCurrentView;
    private CacheSyncTask3 loadTask;
    /**
     * Created with the activity, so it posts the track-info error runnables to the thread that
     * built the activity.
     */
    private final Handler handler = new Handler();
    private ServiceConnection audioServiceConnection = new RadioServiceConnection(this);
    private Radio43814$AudioServiceReceiver audioServiceReceiver;
    private Radio43814$SetRingtoneReceiver setRingtoneReceiver;
    private Radio43814$PlaylistManagerReceiver playlistManagerReceiver;
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection5(this);
    /**
     * Started and stopped by the audio receiver as the playback state changes.
     */
    ProgressTimer playbackTimer = new ProgressTimer(new VisibilityBlinkRunnable(this));
    /**
     * Posted on the time view one second after updatePlaybackState sees the service playing.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable3(this);
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    private String describeItem(AudioItem item) {
        // Builds "title (artist, album, year)" from the non-empty parts, then appends a shareable
        // URI. Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)".
        // Without a title, only the URI is used, or "" if the URI is empty too. The result is
        // always wrapped in the listening_to format, and a null item formats "".
        String description = "";
        if (item != null) {
            description = item.getTitle();
            if (description != null && description.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    description = description + " (";
                    if (hasArtist) {
                        description = description + artist;
                        if (hasAlbum) {
                            description = description + ", " + album;
                        }
                        if (hasYear) {
                            description = description + ", " + year;
                        }
                    } else if (hasAlbum) {
                        description = description + album;
                        if (hasYear) {
                            description = description + ", " + year;
                        }
                    } else if (hasYear) {
                        description = description + year;
                    }
                    description = description + ")";
                }
                // The URI follows the parenthesised part after a single space, and only for items
                // whose URI is shareable.
                if (item.hasShareableUri()) {
                    if (description.length() > 0) {
                        description = description + " ";
                    }
                    description = description + item.getUri();
                }
            } else {
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    description = item.getUri();
                } else {
                    description = "";
                }
            }
        }
        return getString(R.string.listening_to, description);
    }

    private void setRingtone(int index, int ringtoneType) {
        // Checks run in order: external storage mounted, a playlist present, a valid index, a
        // track that is not a live stream, and, for the ringtone type only, a telephony device.
        // Each failure shows a long toast and starts nothing.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            Playlist playlist = this.playlist;
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // getTypeLabel accepts only the three RingtoneManager types, so any other
                        // ringtoneType throws here or at the storage check.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The service receives the item, the playlist folder and the type; its
                        // result arrives as RINGTONE_SET or ERROR on the ringtone receiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    private void loadPlaylist(long maxAge) {
        // Asks the manager to load the saved JSON playlist no older than maxAge milliseconds.
        // onCreate passes 0 to force a fresh read, or 86400000 (24 × 60 × 60 × 1000, one day). The
        // answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43814.PlaylistManager.action.LOAD", null, this,
                Radio43814_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43814_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    void refreshList(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter; later calls swap the playlist into the existing
            // one, which assumes the adapter installed here is a PlaylistAdapter.
            if (getListAdapter() == null) {
                BaseAdapter adapter;
                adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio43814);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the scroll position written by saveListPosition: the first visible row and
            // its pixel offset, both 0 when nothing was saved. It uses getListView rather than the
            // listView parameter.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // pendingSync is handled once. Track 0 is started when the service is idle,
            // or is stopped on a different playlist.
            if (pendingSync && playlist != null && audioService != null) {
                // Example: the service is stopped on another playlist, so isSame is false and
                // track 0 starts; if the service is stopped on this same playlist, nothing starts.
                boolean isSame = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() ||
                        (audioService.isStopped() && !isSame)) {
                    playTrack(0);
                }
                pendingSync = false;
            }
        }
    }

    // Returns true when the cache service holds a local copy of the given URI.
    boolean isCached(String uri) {
        // Short-circuits to false when the cache service is unbound or the URI is null or empty;
        // otherwise it checks that the file at the cache's path for the URI exists.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    // Hands a freshly loaded playlist to the audio service, carrying over the current track and state.
    void syncServicePlaylist(Playlist newPlaylist) {
        // When the service has no playlist yet, the new one is handed over directly with no track
        // or state carried over.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                // Comparison setup runs before isEqualTo. When the service still holds the
                // activity's previous playlist, the index carry-over is skipped and only the
                // playback state is copied.
                Playlist.prepareComparison();
                if (!current.isEqualTo(playlist)) {
                    // If the service is playing some unrelated playlist, nothing is handed over
                    // and the service keeps its own.
                    if (!current.matches(newPlaylist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // The service's index is kept only if it still points at the service's current
                    // item; otherwise the item is searched in the new playlist, first by item and
                    // then by URI. Example: service at index 4 on item X, new playlist holding X
                    // at 2, gives current index 2. A result of -1 leaves the new playlist's index
                    // unchanged.
                    if (index == -1 || !AudioItem.isSameItem(current.getItem(index), audioService.getCurrentItem())) {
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
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    private void setPlaylistMode(PlaylistMode mode, String message) {
        // The mode is applied to both the activity's and the service's playlist objects, then
        // persisted under PLAYLIST_MODE with a synchronous commit. getPlaylistMode reads from the
        // playlists, not from this preference.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist audioServicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlaylistMode(mode);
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

    private void setRepeatMode(RepeatMode mode, String message) {
        // The mode is persisted under REPEAT_MODE in the shared AudioActivity preferences; the
        // repeat indicator in onClick reads it back to decide the next mode.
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
            // A single Toast is created on first use and reused, so a new message replaces the
            // text of the one on screen instead of queuing another.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    void updatePlayPauseButtons(boolean isPlaying) {
        // Pause shows only while playing and the service is on this playlist; in every other case
        // Play shows. When both buttons exist, exactly one of them is visible.
        boolean showPause = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    void playTrack(int position) {
        // Requires an adapter to be set, since the item is read from getListAdapter without a null
        // check. The index is stored on the playlist before the playlist is handed to the service.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);
                // The play intent carries only the index; the playlist itself reaches the service
                // through setPlaylist above.
                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", position);
                startService(intent);
                // Clearing the cached title view makes the next updatePlaybackState, which sets
                // the title only when this view is null, fetch fresh now-playing text.
                trackTitleView = null;
                // With no connection yet, the same play intent is used to bind; once connected,
                // the screen is updated at once.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
                } else {
                    updatePlaybackState();
                }
            }
        }
    }

    void setTimeText(String text) {
        // Looked up lazily because the receivers may call this before or after onStop has dropped
        // other cached views.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    private String getTypeLabel(int type) {
        String label;
        // Only the three RingtoneManager types have labels; any other value throws
        // IllegalArgumentException.
        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    void setTrackTitle(String text) {
        // statusText is updated before the view lookup so the text survives even when the view is
        // not found.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    final void expandPlaylist() {
        // An empty playlist shell carrying the name, modes and owner is put in the manager's
        // static holder, and the manager is then asked to fill it from the four resource arrays
        // and save the result to the JSON file.
        Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43814.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio43814_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist expandedPlaylist = builder.setName("Radio43814/radio_playlist_303239_315366_43814")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        // The spinner is shown only when the request is actually sent; the result comes back as
        // PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING, both of which hide it.
        if (expandedPlaylist != null) {
            Radio43814_PlaylistManager.setPlaylist(expandedPlaylist);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio43814_track_files);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio43814_track_titles);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio43814_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio43814_track_types);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME",
                    "Radio43814_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // On failure the list is still refreshed, using whatever playlist is current.
            refreshList(getListView());
        }
    }

    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        // Mode source in order of priority: the activity's playlist, then the service, then
        // SEQUENTIAL.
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

    private void saveListPosition() {
        ListView listView = getListView();
        // listTop is the pixel offset of the first visible row so refreshList can restore the
        // exact scroll. These keys go to this activity's own preferences, separate from the shared
        // AudioActivity file.
        int listIndex = listView.getFirstVisiblePosition();
        int listTop = 0;
        View firstChild = listView.getChildAt(0);
        if (firstChild != null) {
            listTop = firstChild.getTop();
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                // Player state and current track are saved only when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist() {
        if (audioService != null && playlist != null) {
            // Both the service and a playlist are required; the match is delegated to
            // Playlist.matches.
            return playlist.matches(audioService.getPlaylist());
        }
        return false;
    }

    private boolean hasTelephony() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Reports false only when a TelephonyManager exists and says PHONE_TYPE_NONE; a missing
        // manager counts as telephony.
        if (telephony != null && telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            return false;
        }
        return true;
    }

    private Intent buildShareIntent() {
        String description = "";
        // Source order: the service's current track text (skipped when it is the no-track string)
        // plus its shareable URI; else the playlist's current item through describeItem; else
        // "listening to" plus the action bar title.
        if (audioService != null && audioService.hasCurrentTrack()) {
            description = audioService.getNowPlayingText();
            if (description != null && description.length() > 0 && !description.equals(getString(R.string.no_track))) {
                description = getString(R.string.listening_to, description);
            } else {
                description = "";
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.hasShareableUri()) {
                if (description.length() > 0) {
                    description = description + " ";
                }
                description = description + currentItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            description = describeItem(playlist.getCurrentItem());
        }
        String message = description.length() == 0 ?
                getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) :
                description;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        return intent;
    }

    private void showRefreshProgress() {
        // Before the options menu is created there is no item to change, so the request is stored
        // in showProgress for onCreateOptionsMenu to replay.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgress = false;
        } else {
            showProgress = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            // Clears both the spinner and any deferred request, so a later menu creation will not
            // show it again.
            refreshMenuItem.setActionView(null);
        }
        showProgress = false;
    }

    final void updatePlaybackState() {
        // Acts only when the service is on this playlist. A position of -1 or no current track
        // shows "0:00".
        if (audioService != null) {
            if (isPlayingThisPlaylist()) {
                if (audioService.hasCurrentTrack()) {
                    // The title is refreshed only when the title view reference is null, which
                    // playTrack and onStop force by clearing it.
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
                        if (timeCurrentView != null) {
                            // The updater is posted once, one second ahead; any repetition is left
                            // to the runnable.
                            timeCurrentView.postDelayed(positionUpdater, 1000);
                        }
                    }
                } else {
                    setTimeText("0:00");
                }
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    final void savePlaylist() {
        // The request carries only the file name; the playlist itself goes through the manager's
        // static setter before the service is started.
        Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43814.PlaylistManager.action.SAVE", null, this,
                Radio43814_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43814_playlist.json");
        Radio43814_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is notified before the default back handling finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // Play always re-hands the activity's playlist to the service, then starts at the
                // playlist's current index, or at 0 only when there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index = 0;
                    if (playlist != null) {
                        index = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", index);
                    intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.trackEvent("Radio", "Play", "Radio43814");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // With the service on this playlist, previous and next go to the service;
                // otherwise only the local playlist cursor moves and the list is redrawn.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.advance(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, judged from getPlaylistMode
                // rather than the stored preference.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF based on the last persisted
                // value; a stored name that is not a RepeatMode constant makes valueOf throw.
                switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean isHandled = true;
        // The menu item id carries the list position given as itemId in onCreateContextMenu, and
        // the group id picks the action. Of the groups handled, onCreateContextMenu here adds only
        // 1, 2, 3, 4 and 6.
        int index = item.getItemId();
        if (index != -1) {
            int position = listOffset + index;
            switch (item.getGroupId()) {
                case 16:
                    // Pause and stop act only on the row that is the current track of the playlist
                    // the service is playing; other rows are ignored.
                    if (audioService != null && playlist != null) {
                        boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
                        if (isCurrentPlaylist && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
                        if (isCurrentPlaylist && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                case 18:
                    // Rewind resets the current track in the service and its cached progress.
                    // Other rows only have their cached progress set to 0, and only while the
                    // cache service is bound.
                    if (audioService != null && playlist != null) {
                        boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
                        boolean isCurrent = playlist.isCurrentIndex(position);
                        boolean isHandledRow = false;
                        if (isCurrentPlaylist && isCurrent) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.processRewindRequest();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                            isHandledRow = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            isHandledRow = true;
                        }
                        if (isHandledRow) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Downloads apply only to downloadable items that are not live streams.
                        // When the cache service is unbound, it is started with a DOWNLOAD intent
                        // instead, and the AUTOPLAY extra mirrors the third argument of
                        // downloadAudio.
                        if (audioItem != null && audioItem.isDownloadable() &&
                                !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadAudio(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Radio", "Play", "Radio43814");
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() &&
                                !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadAudio(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null) {
                        // Cancelling needs a bound cache service; without one, nothing happens.
                        if (audioCacheService != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.getUri());
                            }
                        }
                    }
                    break;
                case 14:
                    playTrack(position);
                    Analytics.trackEvent("Radio", "Play", "Radio43814");
                    break;
                case 15:
                    playTrack(position);
                    Analytics.trackEvent("Radio", "Play", "Radio43814");
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteAudio(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DELETE", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            boolean isStream = audioItem.getTrackType().isLiveStream();
                            // The item is stored first because onPrepareDialog for dialog 3 reads
                            // pendingTrackInfoItem to choose and start the fetch task.
                            pendingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 4:
                    if (shareMenuEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String description = describeItem(audioItem);
                                // The share text falls back to "listening to" plus the action bar
                                // title when describeItem returns empty.
                                if (description.length() == 0) {
                                    description = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, this.themeId));
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, description);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 3:
                    // Each ringtone group is gated by the same flag that controls its menu entry.
                    if (alarmMenuEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 1:
                    if (ringtoneMenuEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationMenuEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                default:
                    // Unknown groups and items without an id are left to the default handling.
                    isHandled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            isHandled = super.onContextItemSelected(item);
        }
        return isHandled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The control bar is inflated into the stub; setInflatedId(-1) leaves the inflated view
        // without an id of its own.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(-1);
            View inflated = viewStub.inflate();
            if (inflated == null) {
                viewStub.setVisibility(View.GONE);
            } else {

                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);

                if (trackTitle != null) {

                    try {

                        // parseColor throws IllegalArgumentException for a malformed colour, which
                        // is caught so the default text colour stays.
                        trackTitle.setTextColor(android.graphics.Color.parseColor("#bebebe"));

                    } catch (IllegalArgumentException e) {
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
        // The theme is resolved only on the first creation of this instance.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false,
                    themeProvider.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.loadScaledBitmap(backgroundImage, getResources(),
                    R.drawable.radio43814_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
        // Reload from scratch when track info was being shown or fetched.
        boolean refresh = false;
        if (savedInstanceState != null) {
            // Restores the track-info and title state written by onSaveInstanceState; a pending
            // track-info item forces the playlist to be read fresh below.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem =
                    savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                refresh = true;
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
            showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingSync = false;
        // When the manager is idle, an expandable playlist is loaded from its saved file (max age
        // 0 when track info was showing or pending, else one day); otherwise the playlist is built
        // directly from the resource arrays and shown at once.
        if (!Radio43814_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio43814_track_types,
                    R.array.Radio43814_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || refresh ? 0 : 86400000);
            } else {
                playlist = new PlaylistBuilder(this).setName("Radio43814/radio_playlist_303239_315366_43814")
                        .addTracks(this, R.array.Radio43814_track_files,
                                R.array.Radio43814_track_titles,
                                R.array.Radio43814_track_descriptions,
                                R.array.Radio43814_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // While the manager is busy, nothing new is requested. A fresh start still works out
            // whether the refresh action is needed, and an expansion in progress shows the
            // spinner.
            if (savedInstanceState == null) {
                Context context = this;
                playlistExpandable = Playlist.isExpandable(context,
                        R.array.Radio43814_track_types,
                        R.array.Radio43814_track_files);
                boolean expandable = playlistExpandable;
                this.needRefreshAction = expandable;
            }
            if (Radio43814_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Hardware volume keys control the music stream while this screen is visible.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ReceiverHelper.register(this);
        // The rotation at creation is remembered in lastRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Menu items use the raw list position as their id; onContextItemSelected adds listOffset
        // back when the item is chosen.
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            // Track info is offered only for rows with an item, and the ringtone entry
            // additionally needs telephony.
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Dialog 3 is the indeterminate progress shown while info is fetched; its cancel
            // listener receives the activity.
            case 3:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelTaskDialogListener(this));
                dialog = pd;
                break;
            case 2:
                // The inflated view is kept in trackInfoView because onPrepareDialog fills it each
                // time dialog 2 is shown.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok,
                        new ClickDismissDialogListener(this));
                builder.setOnCancelListener(new CancelListenerDialog(this));
                dialog = builder.create();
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
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider receives an intent built at menu creation, so it reflects playback as
        // it was at that moment.
        if (shareActionEnabled) {
            com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider sap = (ShareActionProvider) shareItem.getActionProvider();
                sap.setShareHistoryFileName("share_history.xml");
                sap.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(menuInflater, menu);
        // The refresh item is kept only when needed; a spinner requested before the menu existed
        // is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showProgress) {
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
        AudioService oldAudioService = audioService;
        // The track-info task is cancelled with interruption, and the service reference and
        // background drawables are dropped.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // List positions become playlist indices by adding listOffset; negative results are
        // ignored.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Radio", "Play", "Radio43814");
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio43814");
                Analytics.trackEvent("Radio", "Refresh", null);
                break;
            case R.id.share:
                Intent intent = buildShareIntent();
                startActivity(intent);
                break;
            // Shuffle always, and repeat only without a playlist, leave isHandled false, so
            // ActionBarHelper and the superclass also receive the item.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                isHandled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                isHandled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    isHandled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    isHandled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    isHandled = false;
                }
                break;
            case R.id.goto_current_track:
                // This item always ends in the no-current-track toast.
                if (playlist != null) {
                    AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            default:
                isHandled = false;
                break;
        }
        // Short-circuits: when this method handled the item, neither ActionBarHelper nor the
        // superclass sees it.
        return (isHandled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item));
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The list position is saved on every pause so refreshList can restore it after a reload.
        saveListPosition();
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Dialog 2 is filled only while showingTrackInfo is set. A missing title falls back to
            // a fixed string, and each other section (heading, line and text) is hidden when its
            // text is null or empty.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View trackInfoHeading = trackInfoView.findViewById(R.id.artist_heading);
                View trackInfoLine = trackInfoView.findViewById(R.id.artist_line);
                TextView trackInfoText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (trackInfoHeading != null) {
                        trackInfoHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoLine != null) {
                        trackInfoLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoText != null) {
                        trackInfoText.setText(trackInfoArtist);
                        trackInfoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoHeading != null) {
                        trackInfoHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoLine != null) {
                        trackInfoLine.setVisibility(View.GONE);
                    }
                    if (trackInfoText != null) {
                        trackInfoText.setVisibility(View.GONE);
                    }
                }
                trackInfoHeading = trackInfoView.findViewById(R.id.album_heading);
                trackInfoLine = trackInfoView.findViewById(R.id.album_line);
                trackInfoText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (trackInfoHeading != null) {
                        trackInfoHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoLine != null) {
                        trackInfoLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoText != null) {
                        trackInfoText.setText(trackInfoAlbum);
                        trackInfoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoHeading != null) {
                        trackInfoHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoLine != null) {
                        trackInfoLine.setVisibility(View.GONE);
                    }
                    if (trackInfoText != null) {
                        trackInfoText.setVisibility(View.GONE);
                    }
                }
                trackInfoHeading = trackInfoView.findViewById(R.id.year_heading);
                trackInfoLine = trackInfoView.findViewById(R.id.year_line);
                trackInfoText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (trackInfoHeading != null) {
                        trackInfoHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoLine != null) {
                        trackInfoLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoText != null) {
                        trackInfoText.setText(trackInfoYear);
                        trackInfoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoHeading != null) {
                        trackInfoHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoLine != null) {
                        trackInfoLine.setVisibility(View.GONE);
                    }
                    if (trackInfoText != null) {
                        trackInfoText.setVisibility(View.GONE);
                    }
                }
                trackInfoHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                trackInfoLine = trackInfoView.findViewById(R.id.shoutcast_line);
                trackInfoText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (trackInfoHeading != null) {
                        trackInfoHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoLine != null) {
                        trackInfoLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoText != null) {
                        trackInfoText.setText(trackInfoShoutcast);
                        trackInfoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoHeading != null) {
                        trackInfoHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoLine != null) {
                        trackInfoLine.setVisibility(View.GONE);
                    }
                    if (trackInfoText != null) {
                        trackInfoText.setVisibility(View.GONE);
                    }
                }
                trackInfoHeading = trackInfoView.findViewById(R.id.description_heading);
                trackInfoLine = trackInfoView.findViewById(R.id.description_line);
                trackInfoText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (trackInfoHeading != null) {
                        trackInfoHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoLine != null) {
                        trackInfoLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoText != null) {
                        trackInfoText.setText(trackInfoDescription);
                        trackInfoText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll restore is posted so it runs after the dialog lays out
                            // the description.
                            scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
                        }
                    }
                } else {
                    if (trackInfoHeading != null) {
                        trackInfoHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoLine != null) {
                        trackInfoLine.setVisibility(View.GONE);
                    }
                    if (trackInfoText != null) {
                        trackInfoText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts a fresh fetch each time it is prepared, chosen by item kind: live
            // streams use RemoteInfoTask on the URI, assets are opened from the APK, and other
            // items use TrackInfoLoader on the URI.
            AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    pendingTrackInfoItem = audioItem;
                    TrackInfoShoutcastListener trackInfoListener = new TrackInfoShoutcastListener(this, audioItem);
                    RemoteInfoTask remoteInfoTask = new RemoteInfoTask(trackInfoListener);
                    trackInfoTask = remoteInfoTask;
                    remoteInfoTask.execute(audioItem.getUri());
                } else {
                    pendingTrackInfoItem = audioItem;
                    TrackInfoMediaMetadataListener trackInfoListener = new TrackInfoMediaMetadataListener(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoListener);
                        trackInfoTask = assetInfoTask;
                        try {
                            String src = audioItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // The asset path is prefixed with the playlist folder when one is set,
                            // e.g. folder "radio" and URI "a.mp3" give "radio/a.mp3".
                            if (folder != null && !"".equals(folder)) {
                                src = folder + "/" + src;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(src);
                            assetInfoTask.execute(afd);
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task and pending item are cleared
                            // and the error runnable is posted instead of running a fetch.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable4(this, audioItem));
                            }
                        }
                    } else {
                        TrackInfoLoader trackInfoLoader = new TrackInfoLoader(trackInfoListener);
                        trackInfoTask = trackInfoLoader;
                        trackInfoLoader.execute(audioItem.getUri());
                    }
                }
            } else {
                // With no pending item, an error runnable is posted and the failure is recorded
                // with the label "Error (AudioItem null)".
                if (handler != null) {
                    handler.post(new UnableToGetInfoRunnable(this));
                }
                String action = "Show Track Info";
                String label = "Error";
                label = label + " (AudioItem null)";
                Analytics.trackEvent("Radio", action, label);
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
        // Only manager-built playlists are refreshed on restart: EXPANDED triggers a new
        // expansion, SAVED a load with a one-day max age; other statuses do nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio43814_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held until onResume applies it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list state is applied once and then cleared, so later resumes keep the current
        // scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change; onPause resets the flag.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ListView listView = getListView();
        // The keys written here are the ones onCreate and onRestoreInstanceState read back.
        // GettingTrackInfo is written only while a fetch is pending, and the scroll offset only
        // while the info dialog is showing.
        listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", showProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        playbackSource = PodcastPreferences.getPlayerType(this);
        // Binds with a START intent; bindRequested keeps repeated starts from binding again until
        // onStop releases the connection.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev315366.app303239.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when null; onStop unregisters and nulls it,
        // keeping registrations paired with starts.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio43814$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio43814$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev315366.app303239.Radio43814.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43814.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43814.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43814.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43814.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio43814$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        // Refreshes the screen from the service if it is already connected; with no service this
        // does nothing.
        updatePlaybackState();
        Analytics.startSession(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            // The playlist is saved on stop unless a save is already running.
            if (!Radio43814_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Unbinding resets both bind flags so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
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
        // The cached views are dropped so later updates look them up afresh; a null title view
        // also makes the next updatePlaybackState reload the title.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService currentService = audioService;
    }
}
