/*
 * Shows the radio station's track list and playback controls, and drives the audio service from
 * them. On create, the playlist is either built straight from the track resource arrays or, when
 * those arrays describe an expandable list, requested from the playlist manager service. The
 * manager's answer arrives in the playlist manager receiver and is installed through
 * syncServicePlaylist and refreshList. Playback commands reach the audio service as
 * started-service intents, while onStart binds it through audioConnection; service broadcasts come
 * back through the audio service receiver into setTrackTitle, setCurrentTime and
 * updatePlayPauseButtons. onStart binds and registers the three receivers and onStop undoes both,
 * so these links exist only between the two calls. Track info is fetched asynchronously behind a
 * wait dialog and shown in a dialog whose contents survive recreation through the saved instance
 * state.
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

public class Radio43794 extends SherlockListActivity implements View.OnClickListener {
    private static boolean startupEnabled = true;
    /**
     * Shared helper that onCreate asks for the list layout style of the action bar.
     */
    private static ThemeHelper helper = new ThemeHelper();
    /**
     * Name given both to the playlist built from resources and to the one sent for expansion.
     */
    private static final String PLAYLIST_NAME = "Radio43794/radio_playlist_303239_315366_43794";
    /**
     * File the playlist manager is told to use for load, expand and save requests.
     */
    private static final String PLAYLIST_FILENAME = "Radio43794_playlist.json";
    private static final String AUDIOCACHE_ACTION_DOWNLOAD = "com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD";
    private static final String AUDIOCACHE_ACTION_DELETE = "com.mivorio.dev315366.app303239.AudioCache.action.DELETE";
    private static final String PLAYLIST_ACTION_LOAD = "com.mivorio.dev315366.app303239.Radio43794.PlaylistManager.action.LOAD";
    private static final String PLAYLIST_ACTION_EXPAND = "com.mivorio.dev315366.app303239.Radio43794.PlaylistManager.action.EXPAND";
    private static final String PLAYLIST_ACTION_SAVE = "com.mivorio.dev315366.app303239.Radio43794.PlaylistManager.action.SAVE";
    /**
     * Dialog ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them.
     */
    private static final int DIALOG_ERROR = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_WAIT_TRACK_INFO = 3;
    // prefs
    private static final String PLAYER_STATE_KEY = "playerState";
    /**
     * Preference keys under which saveListPosition stores the playlist's player state and current
     * index.
     */
    private static final String CURRENT_TRACK_KEY = "currentTrack";

    /**
     * Playlist shown in the list. The manager receiver replaces it when a load or expansion
     * finishes, and it is null until then for an expandable list.
     */
    Playlist playlist;
    /**
     * Package-visible so the audio service receiver can show it and reset it; setCurrentTime looks
     * it up when null.
     */
    TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * onStop clears this, and the receiver's Stopped branch looks it up again.
     */
    SeekBar seekBar;
    private ImageView backgroundImage;
    /**
     * Last text passed to setTrackTitle. It is saved in the instance state, and the receiver
     * compares it with the no-track string before blanking the title.
     */
    String statusText;

    /**
     * List scroll state read in onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable listState;
    /**
     * When true, refreshList starts track 0 on an idle service; onCreate clears it.
     */
    boolean needsRefresh;
    /**
     * True while the track info dialog is shown. It is saved and restored, decides whether
     * onPrepareDialog fills the dialog, and forces a load max age of 0 when restored.
     */
    boolean showingTrackInfo;
    /**
     * Remembers a progress request made before the refresh menu item exists, so
     * onCreateOptionsMenu can show the spinner once the item is built.
     */
    private boolean refreshInProgress;
    private boolean retainingConfig;
    /**
     * Metadata shown in the track info dialog; a null or empty field hides its row.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, saved in onSaveInstanceState so the description can
     * be scrolled back.
     */
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched. When restored from saved state it forces a fresh playlist
     * load.
     */
    AudioItem pendingTrack;
    /**
     * Running info fetch; onDestroy cancels it.
     */
    TrackInfoTask infoTask;
    /**
     * Not read or written anywhere in this class.
     */
    PendingAction playbackRequest;

    /**
     * serviceBound and bindPending together keep onStart from binding twice while a bind is under
     * way; onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindPending = false;
    /**
     * Switches for the context menu entries: the ringtone, notification and alarm entries start
     * off, and share starts on.
     */
    private boolean ringtoneAllowed = false;
    boolean cacheServiceBound;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * Whether the options menu keeps the share action; onCreateOptionsMenu removes the action when
     * this is false.
     */
    private boolean shareVisible = false;
    /**
     * Whether the track arrays describe a playlist the manager must expand; it gates loading in
     * onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    boolean timeHidden = false;

    /**
     * Refresh action item. It is set only when needRefreshAction was true as the options menu was
     * built, and is null otherwise.
     */
    private MenuItem refreshMenuItem;
    private boolean needRefreshAction;

    /**
     * Player type read from preferences in onStart.
     */
    private PlayerType sourceType = PlayerType.STREAM;
    /**
     * One toast reused by showToast, so a new message replaces the old one instead of queuing.
     */
    private Toast statusToast = null;
    private Radio43794$AudioServiceReceiver audioServiceReceiver;
    private Radio43794$SetRingtoneReceiver ringtoneReceiver;
    private Radio43794$PlaylistManagerReceiver playlistManagerReceiver;
    private AltCacheSyncTask loadTask;

    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Added to list positions to give playlist indexes; with its default of 0 the two are equal.
     */
    private int listOffset;
    private final Handler handler = new Handler();
    /**
     * -1 means the theme has not been read yet; onCreate fills it once.
     */
    int themeId = -1;
    private int lastRotation = -1;
    /**
     * Posted one second out by updatePlaybackUi while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable2(this);

    /**
     * Connection used for every bind and for the unbind in onStop.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection2(this);

    /**
     * Builds the listening-to text for an item: the title, then album, artist and year in
     * parentheses (each only when non-empty), then the URI when it is shareable. Without a title
     * the URI alone is used, and a null item gives an empty title. Example: title "Song", no
     * album, artist "Band", year "1999" and a shareable URI u give "Song (Band, 1999) u" inside
     * the listening_to string.
     */
    private final String buildNowPlayingText(final AudioItem audioItem) {
        String title = "";
        String album;
        String artist;
        String year;
        boolean hasAlbum;
        boolean hasArtist;
        boolean hasYear;

        if (audioItem != null) {
            title = audioItem.getTitle();
            // With no title, the URI stands in and no suffix or shareable URI is added; if the URI
            // is also empty, the title stays empty.
            if ((title == null) || (title.length() <= 0)) {
                title = audioItem.getUri();
                if ((title == null) || (title.length() <= 0)) {
                    title = "";
                } else {
                    title = audioItem.getUri();
                }
            } else {
                album = audioItem.getAlbum();
                artist = audioItem.getArtist();
                year = audioItem.getYear();
                hasAlbum = ((album != null) && (album.length() > 0));
                hasArtist = ((artist != null) && (artist.length() > 0));
                hasYear = ((year != null) && (year.length() > 0));
                // The parenthesised part appears only when at least one of the three is present,
                // in the order album, artist, year, separated by ", ".
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                            if (hasYear) {
                                title  += ", " + year;
                            }
                        } else if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title  += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                if (audioItem.hasShareableUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += audioItem.getUri();
                }
            }
        }

        return getString(R.string.listening_to, title);
    }

    /**
     * Asks SetRingtoneService to make the playlist item at position a ringtone, notification or
     * alarm sound; the result comes back through the ringtone receiver. Each refusal shows a long
     * toast instead: no mounted external storage, no playlist, an invalid index, a live stream, or
     * a ringtone request on a device without telephony.
     */
    private final void setAsRingtone(final int position, final int type) {
        final String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                final AudioItem audioItem;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                                       getRingtoneTypeName(type)),
                                       Toast.LENGTH_LONG)
                             .show();
                    } else {
                        // Only the ringtone type needs telephony; notification and alarm sounds
                        // are allowed on any device.
                        if (isPhone() || (type != RingtoneManager.TYPE_RINGTONE)) {
                            Intent intent = new Intent(this, SetRingtoneService.class);

                            intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                           Toast.LENGTH_LONG)
                                 .show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                   Toast.LENGTH_LONG)
                         .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                     .show();
            }
        } else {
            // getRingtoneTypeName throws for a type other than ringtone, notification or alarm, so
            // the type must be one of those three.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                                           getRingtoneTypeName(type)),
                           Toast.LENGTH_LONG)
                 .show();
        }
    }

    /**
     * Asks the manager to load the saved playlist file, passing maxAge in milliseconds as its
     * max-age extra. The answer arrives as a loaded or not-loaded broadcast.
     */
    private final void loadPlaylist(final long maxAge) {
        final Intent intent = new Intent(PLAYLIST_ACTION_LOAD, null, this,
                                         Radio43794_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on first use; otherwise it gives the existing adapter the current
     * playlist. It then restores the scroll position that saveListPosition stored and, if
     * needsRefresh is set, starts track 0. A null list view does nothing.
     */
    final void refreshList(final ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43794);

                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

            if (prefs != null) {
                final int listIndex = prefs.getInt("listIndex", 0);
                final int listTop = prefs.getInt("listTop", 0);

                // With nothing stored, both defaults are 0, which scrolls to the top.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (needsRefresh && (playlist != null) && (audioService != null)) {
                final boolean samePlaylist = playlist.matches(audioService.getPlaylist());

                // Track 0 starts when the service is idle, or when it is stopped
                // on a different playlist.
                if (audioService.isIdle() || (audioService.isStopped() && !samePlaylist)) {
                    playTrack(0);
                }

                // Cleared even when no track was started, so the automatic start is tried only
                // once.
                needsRefresh = false;
            }
        }
    }

    /**
     * Null or empty messages are ignored; otherwise the single reused toast is updated and shown.
     */
    private final void showToast(final String message) {
        if ((message != null) && (message.length() > 0)) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Pause shows and play hides only when playing is true and the service holds this playlist;
     * every other case shows play. Each button is looked up again when its field is null.
     */
    void updatePlayPauseButtons(final boolean playing) {
        final boolean playingThisPlaylist = (playing && isPlayingThisPlaylist());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (playingThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (playingThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and the file path the cache
     * service gives for it exists.
     */
    final boolean isCached(final String uri) {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Applies the mode to the activity playlist and to the service's playlist, which can be
     * different objects. It stores the mode under PLAYLIST_MODE in the shared AudioActivity
     * preferences and toasts any non-empty message.
     */
    private void setPlaylistMode(final PlaylistMode playlistMode, final String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        final Playlist recentPlaylist;
        if (audioService != null) {
            recentPlaylist = audioService.getPlaylist();
        } else {
            recentPlaylist = null;
        }
        if (recentPlaylist != null) {
            recentPlaylist.setPlaylistMode(playlistMode);
        }
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();

            if (edit != null) {
                edit.putString("PLAYLIST_MODE", playlistMode.name());
                edit.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * Sets repeat on the service and on the playlist and stores it under REPEAT_MODE, the key the
     * repeat button reads to choose the next mode.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();

            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * Looks up the elapsed-time view when it is not cached; the text is dropped if the view cannot
     * be found.
     */
    void setCurrentTime(final String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Makes index current, hands this playlist to the service and sends a play intent carrying
     * that index; if the service is not bound yet, the same intent also binds it. The item is read
     * from the list adapter, so refreshList must have set an adapter first. Nothing is sent while
     * audioService is null.
     */
    final void playTrack(final int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);

        if ((audioItem != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);

            audioService.refresh();

            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", index);
            startService(intent);

            // updatePlaybackUi sets the title from the service only while this view is null, so
            // clearing it makes the new track's title appear.
            trackTitleView = null;

            // A bind in progress waits for the connection; an existing binding updates the
            // controls at once.
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    // Hands the given playlist to the service, keeping the service's current track when the service holds a matching playlist.
    final void syncServicePlaylist(final Playlist newPlaylist) {
        // Does nothing until both the service and the new playlist exist.
        if ((audioService != null) && (newPlaylist != null)) {
            final Playlist audioPlaylist = audioService.getPlaylist();

            if (audioPlaylist != null) {
                // Called before the isEqualTo and matches checks below.
                Playlist.prepareComparison();
                // When the service playlist is not this very activity's playlist, the new one
                // must match it. Otherwise nothing is handed over and the service is left
                // untouched.
                if (!audioPlaylist.isEqualTo(playlist)) {
                    if (!audioPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service playlist's index is kept when it still points at the service's
                    // current item. Otherwise the item is looked up in the new playlist, first
                    // with indexOf and then by its URI. Example: if the current item is not found
                    // by indexOf but its URI sits at index 5, index 5 becomes current.
                    int currentAudioIndex = audioPlaylist.getCurrentIndex();
                    if ((currentAudioIndex == -1)
                            || !AudioItem.isSameItem(audioPlaylist.getItem(currentAudioIndex), audioService.getCurrentItem())) {
                        final AudioItem currentAudioItem = audioService.getCurrentItem();
                        if (currentAudioItem != null) {
                            currentAudioIndex = newPlaylist.indexOf(currentAudioItem);
                            if (currentAudioIndex == -1) {
                                currentAudioIndex = newPlaylist.indexOfUri(currentAudioItem.getUri());
                            }
                        } else {
                            currentAudioIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current index as it
                    // was.
                    if (newPlaylist.isValidIndex(currentAudioIndex)) {
                        newPlaylist.setCurrentIndex(currentAudioIndex);
                    }
                }
                // The service's state is copied whenever the service had a playlist, including
                // when that playlist is the activity's own.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Also reached when the service had no playlist; the new one is then set with no index
            // or state copied.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Cached title view; playTrack and onStop clear it so it is looked up again.
     */
    private TextView trackTitleView;

    /**
     * statusText is recorded even when the view cannot be found, so the text still reaches the
     * saved state.
     */
    void setTrackTitle(final String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Starts the asynchronous fetch of an item's details and records it in pendingTrack and
     * infoTask. Live streams are queried by URI through RemoteInfoTask, assets are opened from the
     * APK's assets, and other items are loaded from their URI; the callbacks receive the results.
     */
    private final void showTrackInfo(final AudioItem audioItem) {
        if (audioItem.getTrackType().isLiveStream()) {
            pendingTrack = audioItem;
            final RadioStreamInfoCallback callback = new RadioStreamInfoCallback(this, audioItem);
            final RemoteInfoTask remoteTask = new RemoteInfoTask(callback);

            infoTask = remoteTask;
            remoteTask.execute(new String[] {audioItem.getUri()});
        } else {
            pendingTrack = audioItem;
            final AltRadioMetadataCallback trackMetadataCallback = new AltRadioMetadataCallback(this, audioItem);

            if (audioItem.isAsset()) {
                final AssetInfoTask assetTask = new AssetInfoTask(trackMetadataCallback);

                infoTask = assetTask;
                try {
                    String assetName = audioItem.getUri();
                    String folder = playlist != null ? playlist.getFolder() : null;

                    // Example: folder "tracks" and URI "a.mp3" open "tracks/a.mp3"; a null or
                    // empty folder opens "a.mp3".
                    if ((folder != null) && (!"".equals(folder))) {
                        assetName = folder+"/"+assetName;
                    }
                    assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(assetName)});
                } catch (final IOException ex) {
                    // A missing asset clears the pending fetch and posts the error runnable
                    // instead of leaving the wait dialog without an answer.
                    ex.printStackTrace();
                    infoTask = null;
                    pendingTrack = null;
                    if (handler != null) {
                        handler.post(new AltTrackInfoErrorRunnable(this, audioItem));
                    }
                }
            } else {
                final TrackInfoLoader loader = new TrackInfoLoader(trackMetadataCallback);

                infoTask = loader;
                loader.execute(new String[] {audioItem.getUri()});
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(final int type) {
        final String name;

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
                throw new IllegalArgumentException("Invalid type: "+type);
        }

        return name;
    }

    /**
     * Builds a playlist with this activity's name and modes, without adding tracks, and publishes
     * it as the manager's current playlist. It then asks the manager to fill it from the four
     * track resource arrays and save it; the answer comes as an expanded or error broadcast, and
     * the refresh spinner shows until then. If the builder returns null, a toast is shown and the
     * list is refreshed with the current playlist.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent(PLAYLIST_ACTION_EXPAND, null, getApplicationContext(),
                                         Radio43794_PlaylistManager.class);
        final Playlist expandedPlaylist = new PlaylistBuilder(this).setName(PLAYLIST_NAME)
                                                                   .setExpandMode(ExpandMode.AUTOMATIC)
                                                                   .setPlaylistMode(getPlaylistMode())
                                                                   .setRepeatMode(RepeatMode.OFF)
                                                                   .setOwner(getClass().getName())
                                                                   .build();

        if (expandedPlaylist != null) {
            Radio43794_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43794_track_files);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43794_track_titles);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43794_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43794_track_types);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                           Toast.LENGTH_LONG)
                 .show();
            refreshList(getListView());
        }
    }

    /**
     * Uses the activity playlist's mode first, then the service's, and SEQUENTIAL when neither
     * exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode pm = null;
        if (pm == null) {
            if (playlist != null) {
                pm = playlist.getPlaylistMode();
            } else if (audioService != null) {
                pm = audioService.getPlaylistMode();
            } else {
                pm = PlaylistMode.SEQUENTIAL;
            }
        }
        return pm;
    }

    /**
     * Stores the first visible row and its pixel offset so refreshList can restore the scroll,
     * along with the playlist's player state and current index. Example: row 7 scrolled 20 pixels
     * out of view stores listIndex 7 and listTop -20; an empty list stores a top of 0.
     */
    private void saveListPosition() {
        final int firstVisiblePosition = getListView().getFirstVisiblePosition();
        final View view = getListView().getChildAt(0);
        final int top = (view == null) ? 0 : view.getTop();

        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();

            if (edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", top);
                if (playlist != null) {
                    edit.putString(Radio43794.PLAYER_STATE_KEY, playlist.getPlayerState().name());
                    edit.putInt(Radio43794.CURRENT_TRACK_KEY, playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * False whenever the service is unbound or there is no playlist; otherwise true when the
     * playlist matches the service's playlist.
     */
    final boolean isPlayingThisPlaylist() {
        return ((audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * A missing telephony manager counts as a phone, so only a reported PHONE_TYPE_NONE counts as
     * no phone.
     */
    private boolean isPhone() {
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        final boolean phone;

        if (tm == null) {
            phone = true;
        } else {
            phone = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }

        return phone;
    }


    /**
     * Builds a plain-text send intent. When the service has a current track, the text comes from
     * its now-playing text and shareable URI; otherwise it comes from the playlist's current item;
     * failing both, it is a generic listening-to line with the action bar title.
     */
    private Intent createShareIntent() {
        String listeningTo = "";

        if ((audioService != null) && audioService.hasCurrentTrack()) {
            final String trackName = audioService.getNowPlayingText();

            if ((trackName != null) && (trackName.length() > 0)) {
                // The no-track placeholder is not shared as a title, though a shareable URI can
                // still be added.
                if (!trackName.equals(getString(R.string.no_track))) {
                    listeningTo = getString(R.string.listening_to, trackName);
                }
            }
            final AudioItem audioItem = audioService.getCurrentItem();
            if ((audioItem != null) && (audioItem.hasShareableUri())) {
                if (listeningTo.length() > 0) {
                    listeningTo += " ";
                }
                listeningTo += audioItem.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            listeningTo = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (listeningTo.length() == 0) {
            listeningTo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent share = new Intent(android.content.Intent.ACTION_SEND);

        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_TEXT, listeningTo);
        return share;
    }

    /**
     * Puts a spinner in the refresh action when the item exists. Otherwise it sets
     * refreshInProgress so that onCreateOptionsMenu calls this again once the item is built.
     */
    private final void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Clears the flag too, so a later menu rebuild does not bring the spinner back.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the playlist to the service and plays the current index with player type 3; pause
     * and stop send the service's actions. Prev and next go through the service only when it holds
     * this playlist; otherwise they move the playlist's own index and redraw the list, and with no
     * playlist a toast is shown.
     */
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this,
                                                     audioService.getClass());
                    // A null playlist plays index 0.
                    intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    Analytics.trackEvent("Radio", "Play", "Radio43794");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                                     audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this,
                                                     audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    final Intent intent = new Intent(audioService.getPreviousAction(), null,
                                                     Radio43794.this, audioService.getClass());
                    startService(intent);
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
                    final Intent intent = new Intent(audioService.getNextAction(), null, Radio43794.this, audioService.getClass());
                    startService(intent);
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
                // Flips between SEQUENTIAL and SHUFFLE and toasts the new state.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                final SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", Context.MODE_PRIVATE);
                // The current mode is read from preferences, not the playlist. It cycles OFF,
                // ONE_TRACK, ALL_TRACKS and back to OFF, and a stored name that is not a
                // RepeatMode constant makes valueOf throw.
                RepeatMode mode = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));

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
     * Carries out a row's context action. The row's list position comes in as the item id and the
     * action as the group id, as onCreateContextMenu adds them, and listOffset turns the row into
     * a playlist index. onCreateContextMenu adds groups 1, 2, 3, 4 and 6; groups 11 to 19
     * download, cancel, play, pause, stop, rewind or delete.
     */
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        boolean handled;
        final int itemIndex = menuItem.getItemId();

        // An item id of -1 carries no row, so the item goes to the superclass.
        if (itemIndex != -1) {
            final int position = listOffset + itemIndex;

            // Menu groups as added in onCreateContextMenu.
            switch (menuItem.getGroupId()) {
                case 1:
                    if (ringtoneAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: {
                    if (shareAllowed) {
                        Intent share;

                        if (playlist != null) {
                            final AudioItem audioItem = playlist.getItem(position);

                            if (audioItem != null) {
                                String listeningTo = buildNowPlayingText(audioItem);

                                if (listeningTo.length() == 0) {
                                    listeningTo = getString(R.string.listening_to,
                                                            ActionBarHelper.getTitle(this, themeId));
                                }
                                share = new Intent(android.content.Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(android.content.Intent.EXTRA_TEXT, listeningTo);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                     .show();
                                share = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            share = null;
                        }
                        if (share != null) {
                            startActivity(share);
                        }
                    }
                } break;
                case 6: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            pendingTrack = audioItem;
                            // Showing the wait dialog makes onPrepareDialog start showTrackInfo
                            // for pendingTrack.
                            showDialog(DIALOG_WAIT_TRACK_INFO);
                        }
                    }
                } break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        // Only downloadable items that are not live streams are cached. With the
                        // cache service bound the call goes to it directly; otherwise a download
                        // intent starts the service, with autoplay true here and false in group
                        // 12.
                        if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadAudio(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent(AUDIOCACHE_ACTION_DOWNLOAD, null,
                                                           getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Radio", "Play", "Radio43794");
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadAudio(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent(AUDIOCACHE_ACTION_DOWNLOAD, null,
                                                           getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; there is no intent fallback.
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14: {
                    playTrack(position);
                    Analytics.trackEvent("Radio", "Play", "Radio43794");
                } break;
                case 15: {
                    playTrack(position);
                    Analytics.trackEvent("Radio", "Play", "Radio43794");
                } break;
                case 16: {
                    // Pause and stop act only when the row is the current track of the playlist
                    // the service holds.
                    if ((audioService != null) && (playlist != null)
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        final Intent intent = new Intent(audioService.getPauseAction(), null,
                                                         this, audioService.getClass());
                        startService(intent);
                    }
                } break;
                case 17: {
                    if ((audioService != null) && (playlist != null)
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        final Intent intent = new Intent(audioService.getStopAction(), null,
                                                         this, audioService.getClass());
                        startService(intent);
                    }
                } break;
                case 18: {
                    if ((audioService != null) && (playlist != null)) {
                        boolean refresh;
                        boolean playlistsMatch = playlist.matches(audioService.getPlaylist());

                        // For the current track of the service's playlist, the service rewinds and
                        // the cached progress is reset to 0. For any other row only the cached
                        // progress is reset, which needs the cache service. The list redraws only
                        // when something was reset.
                        if (playlistsMatch && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.processRewindRequest();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                            refresh = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            refresh = true;
                        } else {
                            refresh = false;
                        }
                        if (refresh) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } break;
                case 19: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            // Deletes through the bound cache service, or by a delete intent when
                            // it is not bound.
                            if (audioCacheService != null) {
                                audioCacheService.deleteAudio(audioItem.getUri());
                            } else {
                                Intent intent = new Intent(AUDIOCACHE_ACTION_DELETE, null,
                                                           getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                } break;
                default:
                    // Returns directly, so an unknown group is not marked handled here.
                    return super.onContextItemSelected(menuItem);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Inflates the controls into the stub, wires the buttons, themes the action bar, loads the
     * background, restores the track-info and refresh flags, and then obtains a playlist. If the
     * manager is idle, an expandable track list is requested through loadPlaylist and a
     * non-expandable one is built straight from the resource arrays. If the manager is already
     * loading or expanding, its coming broadcast supplies the playlist and only the spinner is
     * shown.
     */
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, which leaves the inflated view with the id from its own layout.
            stub.setInflatedId(- 1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                final TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);

                if (trackTitleView != null) {
                    // parseColor throws IllegalArgumentException for text it cannot parse; the
                    // default color is then kept.
                    try {
                        trackTitleView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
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

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            final int layoutTheme = helper.getStyle(this, "list");

            ActionBarHelper.configure(actionBar, false, layoutTheme);
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        this.backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.loadScaledBitmap(backgroundImage, getResources(),
                                          R.drawable.radio43794_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);

        if (frosting != null) {
            // ARGB value with alpha 0x7f, so the grey layer is about half transparent over the
            // background image.
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean notRecent = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                // A restored pending fetch counts as not recent, which forces a max age of 0
                // below.
                notRecent = true;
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

            // Restores a spinner request that could not be shown before the activity was
            // recreated.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsRefresh = false;

        if (!Radio43794_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio43794_track_types,
                    R.array.Radio43794_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                // A max age of 0 is passed when restoring a track-info dialog or fetch; otherwise
                // 86400000 ms, which is 24 hours.
                final long maxLoadTime = ((showingTrackInfo) || (notRecent)) ? 0L
                        : 86400000L;
                loadPlaylist(maxLoadTime);
            } else {
                // Not expandable.
                playlist = new PlaylistBuilder(this).setName(PLAYLIST_NAME)
                        .addTracks(this,
                                R.array.Radio43794_track_files,
                                R.array.Radio43794_track_titles,
                                R.array.Radio43794_track_descriptions,
                                R.array.Radio43794_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();

                refreshList(listView);
            }
        } else {
            // On recreation, the saved state already holds these flags, so they are recomputed
            // only on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio43794_track_types,
                        R.array.Radio43794_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio43794_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ReceiverHelper.register(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // Records the screen rotation at creation.
            lastRotation = display.getRotation();
        }
    }

    /**
     * Adds entries only for a valid playlist row. The item id is the raw list position and the
     * group id picks the action run in onContextItemSelected; the ringtone entry also needs a
     * phone.
     */
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        int position = menuInfo.position + listOffset;

        if ((playlist != null) && (playlist.isValidIndex(position))) {
            AudioItem audioItem = playlist.getItem(position);

            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.getTitle());
                contextMenu.add(6, menuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && isPhone()) {
                contextMenu.add(1, menuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                contextMenu.add(2, menuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                contextMenu.add(3, menuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                contextMenu.add(4, menuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Each dialog is built once per id. The track info view is kept in trackInfoView so
     * onPrepareDialog can fill it each time the dialog is shown.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_ERROR:
                dialog = DialogHelper.createDialog(this);
                break;
            case DIALOG_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);

                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                                        .setTitle(R.string.track_info_dialog_title)
                                        .setView(trackInfoView)
                                        .setPositiveButton(android.R.string.ok, new AltResetFlagOnClickListener(this))
                                        .setOnCancelListener(new AltResetFlagOnCancelListener(this))
                                        .create();

            } break;
            case DIALOG_WAIT_TRACK_INFO: {
                final ProgressDialog pd = new ProgressDialog(this);

                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new AltCancelSyncOnCancelListener(this));
            } break;
            default: {
                dialog = super.onCreateDialog(id);
            } break;
        }
        return dialog;
    }

    /**
     * The share action gets a ShareActionProvider with the current share text only when
     * shareVisible is set; otherwise it is removed. The refresh item is kept only when
     * needRefreshAction is set, and a spinner request made earlier is applied now.
     */
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareVisible) {
            final MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                final ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();

                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);

        if (needRefreshAction) {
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

    /**
     * Cancels a running info fetch and drops references to the pending track, the service and the
     * background image drawables.
     */
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrack = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A row tap plays that track; negative indexes are skipped.
     */
    protected void onListItemClick(final ListView listView, final View view,
                                   final  int position, final long id) {
        final int index = listOffset + position;

        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Radio", "Play", "Radio43794");
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Items not handled here go to ActionBarHelper and then to the superclass. The shuffle items
     * set the mode but leave handled false, so they are also passed on.
     */
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop: {
                handled = true;
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } break;
            case R.id.refresh: {
                // Issue command to refresh playlist.
                handled = true;
                // The scroll position is saved first so that refreshList can return to it when the
                // expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio43794");
                Analytics.trackEvent("Radio", "Refresh", null);
            } break;
            case R.id.share: {
                startActivity(createShareIntent());
                handled = true;
            } break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists.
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
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
            } break;
        }
        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();

        // Saved on every pause, so refreshList can restore the list after any return.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * For the track info dialog, fills each field from the trackInfo values and hides the heading,
     * line and text of any empty one; the title falls back to a no-title string. Opening the wait
     * dialog starts the fetch for pendingTrack, or posts an error when there is none.
     */
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // Fields are filled only while showingTrackInfo is set and the view has been inflated.
            if ((showingTrackInfo) && (trackInfoView != null)) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (titleView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            // Posted so the stored scroll offset is applied after the current
                            // layout pass.
                            scrollView.post(new AltScrollToPositionRunnable(this, scrollView));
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
            final AudioItem audioItem = pendingTrack;

            if (audioItem != null) {
                showTrackInfo(audioItem);
            } else {
                if (handler != null) {
                    handler.post(new AltUnableToGetTrackInfoRunnable(this));
                }
                Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ERROR) {
            DialogHelper.prepareDialog(dialog);
        }
    }

    public boolean onPrepareOptionsMenu(final Menu menu) {
        final boolean handled = super.onPrepareOptionsMenu(menu);

        return handled;
    }

    /**
     * For an expandable playlist, rereads the manager's status: EXPANDED expands again and SAVED
     * reloads with a one-day max age.
     */
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio43794_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    protected void onRestoreInstanceState(final Bundle state) {
        super.onRestoreInstanceState(state);

        listState = state.getParcelable("listState");
    }

    protected void onResume() {
        super.onResume();

        // The saved list state is applied once and then dropped, so later resumes keep the current
        // scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change; onPause clears the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the pending fetch, the dialog contents and scroll offset, the refresh
     * flags and the title, so onCreate can rebuild the same screen.
     */
    public void onSaveInstanceState(final Bundle state) {
        super.onSaveInstanceState(state);

        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);

        if (pendingTrack != null) {
            state.putParcelable("GettingTrackInfo", pendingTrack);
        }

        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);

                if (scrollView != null) {
                    // The scroll offset is taken only while the dialog is showing; otherwise the
                    // last stored value is not written again.
                    trackInfoScrollY = scrollView.getScrollY();
                    state.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        state.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);

        state.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service with a START intent unless it is already bound or binding, registers
     * any of the three receivers not yet registered, and refreshes the playback controls.
     */
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        sourceType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent intent = new Intent("com.mivorio.dev315366.app303239.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            final IntentFilter ifilter = new IntentFilter("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED");
            ifilter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
            ifilter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
            ifilter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
            ifilter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");
            ifilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio43794$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, ifilter);
            }
        }
        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio43794$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.Radio43794.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303239.Radio43794.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303239.Radio43794.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303239.Radio43794.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303239.Radio43794.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio43794$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updatePlaybackUi();
        Analytics.startSession(this,  "Radio");
    }

    /**
     * Acts only when the service holds this playlist. It sets the title only when the title view
     * has been cleared, shows the position or 0:00, schedules progressUpdater one second out while
     * playing, and then sets the buttons.
     */
    final void updatePlaybackUi() {
        if ((audioService != null) && (isPlayingThisPlaylist())) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 shows 0:00.
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    setCurrentTime("0:00");
                }

                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Started and stopped by the audio service receiver as the playback state changes.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkVisibilityRunnable(this));

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * load task, unbinds the service, unregisters every receiver, and drops cached views so they
     * are looked up again on the next start.
     */
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Radio43794_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (serviceBound) {
            unbindService(audioConnection);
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
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        // Also clears refreshInProgress, so a spinner request is not carried into the next start.
        hideRefreshProgress();

        ActivityTracker.onStop(this);
        Analytics.endSession(this);
    }

    final void savePlaylist() {
        final Intent intent = new Intent(PLAYLIST_ACTION_SAVE, null, this, Radio43794_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The manager reads the playlist from this static slot, so it is set before the save
        // intent is started.
        Radio43794_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
