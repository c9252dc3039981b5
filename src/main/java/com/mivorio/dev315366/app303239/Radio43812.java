/*
 * Drives a radio station list screen: it shows a playlist, sends play, pause, stop, skip and cache
 * commands to AudioService and AudioCacheService as intents, and mirrors the service's state back
 * into buttons, a title line and a time label. The playlist comes either straight from resource
 * arrays or, when expandable, from Radio43812_PlaylistManager, which is asked to load or expand
 * it; PlaylistManagerReceiver turns the manager's broadcasts into a new playlist field, an adapter
 * update and a service hand-off. Binding and the three receivers are set up in onStart and torn
 * down in onStop, and most service calls are preceded by a null check on playbackService. Scroll
 * position and shuffle and repeat modes persist in preferences, and track info dialog state
 * survives restarts through the instance state bundle.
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
 * Besides the activity lifecycle callbacks, the class acts as the click listener for the playback
 * controls; onCreate attaches it to the play, pause and stop buttons.
 */
public class Radio43812 extends SherlockListActivity
        implements View.OnClickListener {
    /**
     * Dialog id passed to showDialog; onCreateDialog and onPrepareDialog also use the literal ids
     * 2 for the track info view and 3 for the progress dialog shown while track info is fetched.
     */
    static final int DIALOG_COPYRIGHT_NOTICE = 0;

    private static boolean useDefaultStyle;

    /**
     * Shared by all instances; onCreate asks it for the "list" style when configuring the action
     * bar.
     */
    private static ThemeHelper listStyle;
    /**
     * -1 means not resolved yet; onCreate fills it from ActionBarHelper.getThemeId, and the value
     * is then passed to the theme and title helpers.
     */
    int themeId;

    static {
        Radio43812.useDefaultStyle = true;
        Radio43812.listStyle = new ThemeHelper();
    }

    /**
     * The activity's own list; the service may hold a different or a matching Playlist, and
     * isPlayingThisPlaylist decides whether commands go to the service or only move this list.
     */
    Playlist playlist;
    AudioService playbackService;
    AudioCacheService cacheService;
    private PlayerType _playerType;
    SeekBar seekBar;
    TextView timeCurrentView;
    private Toast toast;
    private AudioServiceReceiver playbackServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Read before binding and cleared in onStop right after unbindService.
     */
    boolean serviceBound;
    /**
     * Set when a bind is requested so onStart does not issue a second bindService while one is
     * pending; onStop clears it together with serviceBound.
     */
    private boolean serviceBinding;
    private boolean ringtoneEnabled;
    private boolean notificationSoundEnabled;
    private boolean alarmSoundEnabled;
    private boolean shareEnabled;
    private boolean shareInMenu;
    PlaylistTaskHandle playlistLoadTask;
    private PlaylistTaskHandle playlistTask;
    private MenuItem refreshMenuItem;
    Runnable positionUpdater;
    ProgressTimer positionTicker;
    private View trackInfoView;
    boolean showingTrackInfo;
    /**
     * Item whose info is being fetched; set before showDialog(3), saved across restarts, and
     * cleared when the fetch cannot start or the activity is destroyed.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    boolean timeHidden;
    /**
     * Scroll offset of the track info dialog's scroll view, captured in onSaveInstanceState and
     * restored in onCreate.
     */
    int trackInfoScrollY;
    /**
     * These strings feed the track info dialog; onPrepareDialog(2) hides each section whose value
     * is null or empty, and all of them are saved in the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private ImageView backgroundImage;
    /**
     * True when the resource arrays describe a playlist that Radio43812_PlaylistManager must
     * expand; it gates the load in onCreate, the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next updateListAdapter call with a service present may start track 0 and then
     * clears the flag; onCreate resets it to false.
     */
    boolean needsPlaylistReload;
    private TextView trackTitleView;
    boolean cacheServiceBound;
    /**
     * Records that the refresh spinner was requested before the menu item existed;
     * onCreateOptionsMenu starts the spinner then, and the flag is kept in the instance state.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set for an expandable playlist.
     */
    private boolean needRefreshAction;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text handed to setTrackTitle, compared with the no_track string when playback stops and
     * saved across restarts.
     */
    String statusText;
    /**
     * List scroll state from onRestoreInstanceState, held until onResume applies it and clears it.
     */
    private Parcelable listState;
    private boolean retainingInstance;
    private final Handler mainHandler;
    /**
     * Added to adapter positions to get playlist indices, in the context menu handlers and on list
     * clicks.
     */
    private int listOffset;
    private int displayRotation;
    private ServiceConnection connection;
    private ServiceConnection cacheServiceConnection;

    /**
     * Service connections, the position ticker and its updater are created per instance and given
     * this activity; -1 in themeId and displayRotation marks them as not yet known.
     */
    public Radio43812() {
        themeId = -1;
        _playerType = PlayerType.STREAM;
        toast = null;
        serviceBound = false;
        serviceBinding = false;
        ringtoneEnabled = false;
        notificationSoundEnabled = false;
        alarmSoundEnabled = false;
        shareEnabled = true;
        shareInMenu = false;
        timeHidden = false;
        mainHandler = new Handler();
        displayRotation = -1;
        connection = new PlaybackConnection(this);
        cacheServiceConnection = new CacheConnection2(this);
        positionTicker = new ProgressTimer(new TickListener(this));
        positionUpdater = new PositionUpdater(this);
    }

    /**
     * Builds the share text for one item. With a title, album, artist and year follow in
     * parentheses in that order, comma separated, and a shareable URI is appended after a space:
     * title "Song", no album, artist "Band", year "1999" gives "Song (Band, 1999)". Without a
     * title the URI alone is used, or an empty string when that is null or empty too. The result
     * is always passed through the listening_to format string, so a null item formats an empty
     * string.
     */
    private String getListeningText(final AudioItem audioItem) {
        String listeningTo = "";
        if (audioItem != null) {
            listeningTo = audioItem.getTitle();
            if (listeningTo != null && listeningTo.length() > 0) {
                final String album = audioItem.getAlbum();
                final String artist = audioItem.getArtist();
                final String year = audioItem.getYear();
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one of the three parts is non-empty, so
                // a bare title gets none.
                if (hasAlbum || hasArtist || hasYear) {
                    listeningTo += " (";
                    if (hasAlbum) {
                        listeningTo += album;
                        if (hasArtist) {
                            listeningTo = listeningTo + ", " + artist;
                        }
                        if (hasYear) {
                            listeningTo = listeningTo + ", " + year;
                        }
                    } else if (hasArtist) {
                        listeningTo += artist;
                        if (hasYear) {
                            listeningTo = listeningTo + ", " + year;
                        }
                    } else if (hasYear) {
                        listeningTo += year;
                    }
                    listeningTo += ")";
                }
                // The URI is appended only for items that report a shareable URI; the space keeps
                // it apart from the title text.
                if (audioItem.hasShareableUri()) {
                    if (listeningTo.length() > 0) {
                        listeningTo += " ";
                    }
                    listeningTo += audioItem.getUri();
                }
            } else {
                listeningTo = audioItem.getUri();
                if (listeningTo == null || listeningTo.length() <= 0) {
                    listeningTo = "";
                } else {
                    listeningTo = audioItem.getUri();
                }
            }
        }
        return getString(R.string.listening_to, new Object[] { listeningTo });
    }

    /**
     * Starts SetRingtoneService for the playlist item at index, or shows a toast naming why it
     * cannot. Checks run in order: external storage must report the "mounted" state, a playlist
     * must exist, the index must be valid and give an item, and the item must not be a live
     * stream. For type 1 isPhoneIdle must also return true; types 2 and 4 skip that check.
     */
    private void setRingtone(final int index, final int ringtoneType) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        // getRingtoneTypeName throws for anything but 1, 2 or 4, so callers must
                        // pass one of those.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                new Object[] { getRingtoneTypeName(ringtoneType) }), Toast.LENGTH_LONG).show();
                    } else if (isPhoneIdle() || ringtoneType != 1) {
                        // The item goes as a Parcelable, together with the playlist folder and the
                        // type, in extras keyed with the SetRingtoneService prefix.
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_ITEM", (Parcelable)audioItem);
                        intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    new Object[] { getRingtoneTypeName(ringtoneType) }), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Radio43812_PlaylistManager to load the playlist file named below;
     * PlaylistManagerReceiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts
     * registered for it in onStart. The argument travels as MAX_AGE_MILLISECS; callers pass
     * 86400000 (24 hours) or 0.
     */
    private void requestPlaylistLoad(final long checkIntervalMilliseconds) {
        final Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43812.PlaylistManager.action.LOAD",
                null, this, Radio43812_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43812_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", checkIntervalMilliseconds);
        startService(intent);
    }

    /**
     * Binds playlist to the list: the first call creates a PlaylistAdapter, later calls only swap
     * the playlist inside the existing adapter. It then scrolls to the position saved by
     * savePlaybackPosition, defaulting to the top when nothing is stored. A null listView skips
     * all of this.
     */
    private void updateListAdapter(final ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43812));
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // getPreferences is the activity's private file, separate from the shared
            // AudioActivity file used for modes; listIndex and listTop restore both the first row
            // and its pixel offset, so row 12 stored with top -30 comes back partly scrolled off
            // as before.
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final int listIndex = prefs.getInt("listIndex", 0);
                final int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // A pending reload starts track 0 when the service is idle or stopped on another list.
            // The flag is then cleared, so this happens at most once per request.
            if (needsPlaylistReload && playlist != null && playbackService != null) {
                final boolean playingThisPlaylist = playlist.matches(playbackService.getPlaylist());
                if (playbackService.isIdle() || playbackService.isStopped() && !playingThisPlaylist) {
                    playTrack(0);
                }
                needsPlaylistReload = false;
            }
        }
    }

    // Hands a reloaded playlist to the service, keeping the track it is on when it plays the same list.
    private void syncServicePlaylist(final Playlist newPlaylist) {
        if (playbackService != null && newPlaylist != null) {
            final Playlist servicePlaylist = playbackService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // A service list equal to this one skips index recovery and only copies state; a
                // service list that does not match the new one makes the method return without
                // handing anything over.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's own index is reused when it points at the service's current
                    // item. Otherwise the item is looked up in the new list, first as an item and
                    // then by URI: index -1 with the current item at position 5 of the new list
                    // gives 5, and no match gives -1, which reaches setCurrentIndex only if
                    // isValidIndex accepts it.
                    int newTrackIndex = servicePlaylist.getCurrentIndex();
                    if (newTrackIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(newTrackIndex), playbackService.getCurrentItem())) {
                        final AudioItem item = playbackService.getCurrentItem();
                        if (item != null) {
                            newTrackIndex = newPlaylist.indexOf(item);
                            if (newTrackIndex == -1) {
                                newTrackIndex = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            newTrackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(newTrackIndex)) {
                        newPlaylist.setCurrentIndex(newTrackIndex);
                    }
                }
                // The new list takes the service's playback state before it replaces the service's
                // list, and refresh follows setPlaylist.
                newPlaylist.setPlaybackState(playbackService.getState());
            }
            playbackService.setPlaylist(newPlaylist);
            playbackService.refresh();
        }
    }

    /**
     * Applies the mode to both the activity's playlist and the service's playlist, which may be
     * separate objects, then stores its enum name under PLAYLIST_MODE in the shared AudioActivity
     * preferences with a synchronous commit. The toast is skipped for a null or empty message,
     * which the options menu passes.
     */
    private void setPlaylistMode(final PlaylistMode mode, final String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = null;
        if (playbackService != null) {
            servicePlaylist = playbackService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Same pattern as setPlaylistMode, but the mode goes to the service itself rather than to its
     * playlist. The stored REPEAT_MODE name is what the repeat indicator in onClick reads back to
     * pick the next mode, so it must stay an exact RepeatMode name.
     */
    private void setRepeatMode(final RepeatMode mode, final String toastMessage) {
        if (playbackService != null) {
            playbackService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Reuses one Toast created on first use with empty text; each later message replaces its text
     * and shows it again rather than building a new toast. Null or empty messages are ignored.
     */
    private void showToast(final String message) {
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
     * When both buttons exist exactly one is visible: pause only when combine is true and this
     * activity's playlist matches the service's, play otherwise. Views are looked up once and
     * cached; a missing view is skipped.
     */
    private void updatePlayPauseButtons(final boolean combine) {
        boolean pausing = false;
        if (combine && isPlayingThisPlaylist()) {
            pausing = true;
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (pausing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (pausing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the cache service holds a downloaded file for the given URI.
    final boolean isCached(final String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Makes index current in the activity's playlist; then, when the adapter yields an item and
     * the service is present, hands the whole playlist to the service and starts its play action
     * with TRACK_INDEX. The adapter must already be set, since getListAdapter() is dereferenced
     * directly. Without an item or a service only the local index moves.
     */
    void playTrack(final int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        final AudioItem item = (AudioItem)this.getListAdapter().getItem(index);
        if (item != null && this.playbackService != null) {
            this.playbackService.setPlaylist(playlist);
            this.playbackService.refresh();
            this.playbackService.setAutoPlay(false);
            final Intent intent = new Intent(this.playbackService.getPlayAction(),
                    null, this, this.playbackService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes updatePlaybackUi reload the title, because it
            // sets the title only while trackTitleView is null.
            this.trackTitleView = null;
            // When not yet bound, the same play intent is used to bind and serviceBinding marks
            // the bind as pending; an already bound activity refreshes the controls at once.
            if (!this.serviceBound) {
                this.serviceBinding = true;
                bindService(intent, this.connection, 1);
            } else {
                this.updatePlaybackUi();
            }
        }
    }

    void setTimeText(final String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Maps the ringtone types used in this class, 1, 2 and 4, to their display names; any other
     * value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(final int ringtoneType) {
        switch (ringtoneType) {
            case 1: {
                return getString(R.string.ringtone);
            }
            case 2: {
                return getString(R.string.notification_sound);
            }
            case 4: {
                return getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
    }

    /**
     * statusText is updated even when the view cannot be found, so the text is still saved across
     * restarts and compared when playback stops.
     */
    private void setTrackTitle(final String titleText) {
        statusText = titleText;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(titleText);
        }
    }

    /**
     * Builds an empty playlist with the usual name and owner, automatic expand mode, the current
     * playlist mode and repeat OFF, publishes it through the static
     * Radio43812_PlaylistManager.setCurrentPlaylist, and starts the EXPAND action with the four
     * track resource arrays and the JSON file name. PlaylistManagerReceiver reads the playlist
     * back with getCurrentPlaylist on PLAYLIST_EXPANDED. The spinner started here is hidden on
     * PLAYLIST_EXPANDED, on an ERROR_EXPANDING status and in onStop.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43812.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), Radio43812_PlaylistManager.class);
        final Playlist playlist = new PlaylistBuilder(this).setName("Radio43812/radio_playlist_303239_315366_43812").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName())
                .build();
        if (playlist != null) {
            Radio43812_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43812_track_files);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43812_track_titles);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43812_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43812_track_types);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43812_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.updateListAdapter(this.getListView());
        }
    }

    /**
     * Takes the mode from the activity's playlist, else from the service, else SEQUENTIAL. The
     * shuffle indicator toggles on this value, so any result other than SEQUENTIAL, null included,
     * turns shuffle off.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (playbackService != null) {
                mode = playbackService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Saves the first visible row and its top pixel offset, read back by updateListAdapter, plus
     * the playlist's player state and current index. With no rows there is no child at 0, so top
     * is stored as 0.
     */
    private void savePlaybackPosition() {
        final int pos = getListView().getFirstVisiblePosition();
        View firstItemView = getListView().getChildAt(0);
        int top = (firstItemView == null) ? 0 : firstItemView.getTop();
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", pos);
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
     * Compares playlists only: the result is true for a paused or stopped service as long as its
     * list matches this one, and false when either side is missing.
     */
    final boolean isPlayingThisPlaylist() {
        return playbackService != null && playlist != null && playlist.matches(playbackService.getPlaylist());
    }

    /**
     * Returns true when no TelephonyManager is available or its phone type is non-zero;
     * setRingtone and onCreateContextMenu apply it to the type 1 ringtone only.
     */
    private boolean isPhoneIdle() {
        final TelephonyManager telephony = (TelephonyManager)getSystemService("phone");
        return telephony == null || telephony.getPhoneType() != 0;
    }

    /**
     * Chooses share text in three steps: the service's now-playing text wrapped in listening_to
     * plus the current item's shareable URI; else, when the service has no current track, the
     * activity playlist's current item through getListeningText; else listening_to with the action
     * bar title. Now-playing text equal to the no_track string is dropped, so a shareable URI can
     * then stand alone.
     */
    private Intent createShareIntent() {
        String listeningTo = "";
        if (playbackService != null && playbackService.hasCurrentTrack()) {
            final String title = playbackService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                listeningTo = getString(R.string.listening_to, new Object[] { title });
            }
            final AudioItem nowPlayingItem = playbackService.getCurrentItem();
            if (nowPlayingItem != null && nowPlayingItem.hasShareableUri()) {
                if (listeningTo.length() > 0) {
                    listeningTo += " ";
                }
                listeningTo += nowPlayingItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            final AudioItem currentItem = playlist.getCurrentItem();
            listeningTo = getListeningText(currentItem);
        }
        // Also covers a service track with no usable text and no shareable URI, and a playlist
        // whose current index is -1.
        if (listeningTo.length() == 0) {
            listeningTo = getString(R.string.listening_to, new Object[] {
                    ActionBarHelper.getTitle(this, themeId)
            });
        }
        final Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", listeningTo);
        return shareIntent;
    }

    /**
     * Shows the spinner on the refresh item if the menu exists; otherwise defers it through
     * startProgressWhenReady until onCreateOptionsMenu runs.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Clearing the flag as well keeps a spinner requested earlier from being started by a later
     * menu creation.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView((View)null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Does nothing unless the service holds this playlist. With a current track it shows the
     * service position, or 0:00 when that is -1, and while playing posts positionUpdater one
     * second later on the time view; without a track the time reads 0:00. The buttons follow
     * isPlaying in both cases.
     */
    final void updatePlaybackUi() {
        if (playbackService != null && isPlayingThisPlaylist()) {
            if (playbackService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(playbackService.getNowPlayingText());
                }
                final int position = playbackService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (playbackService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(playbackService.isPlaying());
        }
    }

    /**
     * The playlist is handed over through the static setCurrentPlaylist before SAVE starts; the
     * intent itself carries only the file name.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43812.PlaylistManager.action.SAVE",
                null, this, Radio43812_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43812_playlist.json");
        Radio43812_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches on view id. Play hands the playlist to the service and starts at the playlist's
     * current index, or at 0 without a playlist; pause and stop only send the service's actions.
     */
    @Override
    public void onClick(final View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                if (playbackService != null) {
                    playbackService.setPlaylist(playlist);
                    playbackService.refresh();
                    final Intent intent = new Intent(playbackService.getPlayAction(),
                            null, this, playbackService.getClass());
                    int startAt = 0;
                    if (playlist != null) {
                        startAt = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", startAt);
                    intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.trackEvent("Radio", "Play", "Radio43812");
                }
            } else if (id == R.id.pause) {
                if (playbackService != null) {
                    startService(new Intent(playbackService.getPauseAction(), null, this, playbackService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (playbackService != null) {
                    startService(new Intent(playbackService.getStopAction(), null, this, playbackService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Skip buttons drive the service only when it holds this playlist; otherwise they
                // move the local cursor and redraw the list, and without a playlist they show an
                // error toast.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(playbackService.getPreviousAction(), null, this, playbackService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(playbackService.getNextAction(), null, this, playbackService.getClass()));
                } else if (playlist != null) {
                    playlist.advance(AdvanceMode.MANUAL);
                    final BaseAdapter adapter2 = (BaseAdapter)getListAdapter();
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if( id == R.id.indicator_shuffle_box ) {
                // Toggles between the two modes: any mode other than SEQUENTIAL switches back to
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if( id == R.id.indicator_repeat_box ) {
                // Reads the stored mode, OFF when absent, and cycles OFF to ONE_TRACK to
                // ALL_TRACKS and back to OFF. valueOf throws if the stored string is not a
                // RepeatMode name.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));

                switch( repeatMode ) {
                    case OFF:
                        setRepeatMode( RepeatMode.ONE_TRACK, getString( R.string.repeating_current_song ) );
                        break;
                    case ONE_TRACK:
                        setRepeatMode( RepeatMode.ALL_TRACKS, getString( R.string.repeating_all_songs ) );
                        break;
                    case ALL_TRACKS:
                        setRepeatMode( RepeatMode.OFF, getString( R.string.repeat_is_off ) );
                        break;
                }
            }
        }

    }

    /**
     * Menu items carry the adapter position as their item id and the action as their group id;
     * listOffset is added here to get the playlist index. An id of -1 and unknown groups go to the
     * superclass. Groups 1 to 3 set ringtone types 1, 2 and 4, each only while its feature flag is
     * on.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int position = item.getItemId();
        boolean result = true;
        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
                case 1: {
                    if (ringtoneEnabled) {
                        setRingtone(position, 1);
                    }
                    break;
                }
                case 2: {
                    if (notificationSoundEnabled) {
                        setRingtone(position, 2);
                    }
                    break;
                }
                case 3: {
                    if (alarmSoundEnabled) {
                        setRingtone(position, 4);
                    }
                    break;
                }
                // Shares the selected row's item rather than the one playing, so it uses
                // getListeningText instead of createShareIntent.
                case 4: {
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            final AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String listeningTo = getListeningText(audioItem);
                                if (listeningTo.length() == 0) {
                                    listeningTo = getString(R.string.listening_to, new Object[] {
                                            ActionBarHelper.getTitle(this, themeId)
                                    });
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", listeningTo);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                        break;
                    }
                    break;
                }
                // Stores the item and opens dialog 3; onPrepareDialog then starts the fetch for
                // trackInfoItem, so the field must be set before showDialog.
                case 6: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                }
                // Groups 11 and 12 download only downloadable, non-live items: directly through a
                // present cache service, else through a DOWNLOAD intent to AudioCacheService with
                // the URI. Group 11 passes true as the last argument or AUTOPLAY extra, group 12
                // passes false.
                case 11: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadAudio(audioItem.getUri(), false, true);
                            } else {
                                final Intent intent2 = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                                intent2.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", true);
                                startService(intent2);
                            }
                            Analytics.trackEvent("Radio", "Play", "Radio43812");
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 12: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadAudio(audioItem.getUri(), false, false);
                                break;
                            }
                            final Intent intent2 = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD",
                                    null, this.getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                            intent2.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", false);
                            startService(intent2);
                            break;
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // Cancelling needs a present cache service; without one the selection is ignored.
                case 13: {
                    if (playlist != null && cacheService != null) {
                        final AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                            break;
                        }
                        break;
                    } else {
                        break;
                    }
                }
                // Groups 14 and 15 both start playback at the selected index.
                case 14: {
                    playTrack(position);
                    Analytics.trackEvent("Radio", "Play", "Radio43812");
                    break;
                }
                case 15: {
                    playTrack(position);
                    Analytics.trackEvent("Radio", "Play", "Radio43812");
                    break;
                }
                // Groups 16 and 17 pause or stop only when the selected row is the current track
                // of a service holding this playlist; any other row is ignored.
                case 16: {
                    if (playbackService != null && playlist != null && playlist.matches(playbackService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        playbackService.refresh();
                        playbackService.setAutoPlay(false);
                        startService(new Intent(playbackService.getPauseAction(), null, this, playbackService.getClass()));
                        break;
                    }
                    break;
                }
                case 17: {
                    if (playbackService != null && playlist != null && playlist.matches(playbackService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        playbackService.refresh();
                        playbackService.setAutoPlay(false);
                        startService(new Intent(playbackService.getStopAction(), null, this, playbackService.getClass()));
                        break;
                    }
                    break;
                }
                // On the service's current track this rewinds through the service and resets
                // cached progress to 0; on any other row only the cached progress is reset, which
                // needs the cache service. The list is redrawn only when something changed.
                case 18: {
                    if (this.playbackService != null && this.playlist != null) {
                        boolean handled = false;
                        if (this.playlist.matches(this.playbackService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            this.playbackService.refresh();
                            this.playbackService.setAutoPlay(false);
                            this.playbackService.processRewindRequest();
                            if (this.cacheService != null) {
                                this.cacheService.setProgress(this.playlist.getUri(position), 0);
                            }
                            handled = true;
                        } else if (this.cacheService != null) {
                            this.cacheService.setProgress(this.playlist.getUri(position), 0);
                            handled = true;
                        }
                        if (handled) {
                            final BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                break;
                            }
                            break;
                        }
                        break;
                    } else {
                        break;
                    }
                }
                // Deletes the cached file directly when the cache service is present, else through
                // a DELETE intent.
                case 19: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteAudio(audioItem.getUri());
                                break;
                            }
                            final Intent intent2 = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DELETE",
                                    null, this.getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                            startService(intent2);
                        }
                    }
                    break;
                }
                default: {
                    result = super.onContextItemSelected(item);
                    break;
                }
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Sets up views, the action bar and the context menu, restores saved dialog and refresh state,
     * then obtains the playlist. Service binding and receiver registration are left to onStart.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        final ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null) {
            // The controls layout replaces the stub; setInflatedId(-1), View.NO_ID, leaves the
            // inflated root's id as its layout defines it.
            musicControls.setLayoutResource(R.layout.radio_controls);
            musicControls.setInflatedId(-1);
            final View controls = musicControls.inflate();
            if (controls == null) {
                musicControls.setVisibility(View.GONE);
            } else {
                final TextView trackTitle = (TextView)controls.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // parseColor throws IllegalArgumentException on a malformed string; the title
                    // then keeps its layout color.
                    try {
                        trackTitle.setTextColor(android.graphics.Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {}
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener((View.OnClickListener)this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener((View.OnClickListener)this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener((View.OnClickListener)this);
        }
        Analytics.init(this);
        // Resolved once per instance; the -1 set by the constructor marks it unset.
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
        boolean showTrackInfo = false;
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, listStyle.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        final ListView listView = getListView();
        registerForContextMenu((View)listView);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio43812_background_image);
        }
        final View v = findViewById(R.id.background_frosting);
        if (v != null) {
            v.setBackgroundColor(2134061875);
        }
        // Restores what onSaveInstanceState wrote. A pending track info item sets showTrackInfo,
        // which, like showingTrackInfo, makes the load of an expandable playlist below pass a
        // maximum age of 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                showTrackInfo = true;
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
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsPlaylistReload = false;
        // When the manager is idle, a non-expandable playlist is built synchronously from the four
        // resource arrays and bound at once; an expandable one turns on the refresh item and is
        // loaded from the saved file, normally with a maximum age of 86400000 ms (24 hours).
        if (!Radio43812_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio43812_track_types, R.array.Radio43812_track_files);
            if (!this.playlistExpandable) {
                this.playlist = new PlaylistBuilder(this).setName("Radio43812/radio_playlist_303239_315366_43812").addTracks(this, R.array.Radio43812_track_files, R.array.Radio43812_track_titles, R.array.Radio43812_track_descriptions, R.array.Radio43812_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                this.updateListAdapter(listView);
            } else {
                this.needRefreshAction = true;
                this.requestPlaylistLoad((!this.showingTrackInfo && !showTrackInfo) ? 86400000L : 0L);
            }
        } else {
            // While the manager is already loading or expanding no new request is sent. Flags
            // restored from the bundle are kept; only a fresh start recomputes them, and an
            // expansion in progress shows the spinner again.
            if (savedInstanceState == null) {
                final boolean expandable = Playlist.isExpandable(this, R.array.Radio43812_track_types, R.array.Radio43812_track_files);
                this.needRefreshAction = expandable;
                this.playlistExpandable = expandable;
            }
            if (Radio43812_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        this.setVolumeControlStream(3);
        ActivityTracker.onCreate(this);
        ReceiverHelper.register(this);
        final Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Offers entries only for rows that map to a valid playlist index. Items are added with the
     * raw adapter position as id, so onContextItemSelected adds listOffset exactly once; the group
     * ids used here are the ones it switches on. Track info needs an item, and the ringtone entry
     * also needs isPhoneIdle.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            final AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneIdle()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates each dialog once per id; filling in is left to onPrepareDialog, which runs on every
     * show. Dialog 2 keeps its inflated view in trackInfoView so onPrepareDialog and
     * onSaveInstanceState can reach its fields.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_COPYRIGHT_NOTICE:
                dialog = DialogHelper.createDialog(this);
                break;
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,
                        null);
                dialog =  new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok,
                        new TrackInfoOkListener2(this)).setOnCancelListener(new TrackInfoCancelListener3(this)).create();
                break;
            case 3:
            {
                final ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(this.getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new TrackInfoProgressCancelListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share item stays only when shareInMenu is set and then gets an intent built at menu
     * creation time. The refresh item stays only with needRefreshAction, and keeping its reference
     * lets a deferred spinner start here; without it refreshMenuItem is cleared, so the spinner
     * methods only touch the flag.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareInMenu) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track info task and drops the references to the item, the service and the
     * background image's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        final AudioService oldPlaybackService = playbackService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        playbackService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Row clicks start playback at the mapped index; a negative index is ignored, but the
     * superclass is still called.
     */
    @Override
    protected void onListItemClick(final ListView list, final View view, final int position, final long id) {
        final int i = position + listOffset;
        if (i >= 0) {
            playTrack(i);
            Analytics.trackEvent("Radio", "Play", "Radio43812");
        }
        super.onListItemClick(list, view, position, id);
    }

    /**
     * Cases that set handled return true at once. Shuffle items, and repeat items when there is no
     * playlist, leave handled false, so they are also offered to ActionBarHelper.handleMenuItem
     * and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (playbackService != null) {
                    startService(new Intent(playbackService.getStopAction(), null, this, playbackService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.share: {
                startActivity(createShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            // The scroll position is saved before expanding so updateListAdapter, which runs when
            // PLAYLIST_EXPANDED arrives, can put the list back where it was.
            case R.id.refresh: {
                savePlaybackPosition();
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio43812");
                Analytics.trackEvent("Radio", "Refresh", null);
                handled = true;
                break;
            }
            // In every state this item shows the no_current_track toast and counts as handled.
            case R.id.goto_current_track: {
                if (playlist != null) {
                    final AudioService service = playbackService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
        }
        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position on every pause, so the latest one is there when the playlist is
     * rebound.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        savePlaybackPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Artist, album, year, shoutcast and description each have a heading, a line and a
            // text view, all shown when the value is non-empty and all hidden otherwise; a missing
            // title shows track_has_no_title instead.
            if (showingTrackInfo && trackInfoView != null) {
                final TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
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
                        // Posted rather than run at once, so the scroll happens after the new text
                        // is laid out.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post((Runnable)new ScrollToEndRunnable(this, scrollView));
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
            final AudioItem item = trackInfoItem;
            if (item != null) {
                // The fetch depends on the item: a live stream is read from its URI by
                // RemoteInfoTask, a packaged asset through an AssetFileDescriptor by
                // AssetInfoTask, and anything else from its URI by TrackInfoLoader. Each task is
                // kept in trackInfoTask so onDestroy can cancel it.
                if (item.getTrackType().isLiveStream()) {
                    trackInfoItem = item;
                    final TrackInfoUrlCallback callback2 = new TrackInfoUrlCallback(this, item);
                    final RemoteInfoTask task = new RemoteInfoTask(callback2);
                    trackInfoTask = task;
                    task.execute(new String[] { item.getUri() });
                } else {
                    trackInfoItem = item;
                    final TrackInfoCallback3 callback3 = new TrackInfoCallback3(this, item);
                    if (item.isAsset()) {
                        final AssetInfoTask task2 = new AssetInfoTask(callback3);
                        trackInfoTask = task2;
                        try {
                            final String assetPath = item.getUri();
                            final String audioFolder = playlist != null ? playlist.getFolder() : null;
                            // Asset paths are relative to the audio folder: folder "audio" and URI
                            // "a.mp3" open "audio/a.mp3"; a null or empty folder opens the URI
                            // unchanged, and so does a missing playlist.
                            final String uri = (audioFolder == null || "".equals(audioFolder)) ? assetPath : (audioFolder + "/" + assetPath);
                            final AssetFileDescriptor descriptor = getAssets().openFd(uri);
                            task2.execute(new AssetFileDescriptor[] { descriptor });
                        } catch (IOException e3) {
                            e3.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post((Runnable)new TrackInfoErrorRunnable3(this, item));
                            }
                        }
                    } else {
                        final TrackInfoLoader task3 = new TrackInfoLoader(callback3);
                        trackInfoTask = task3;
                        task3.execute(new String[] { item.getUri() });
                    }
                }
            } else {
                // A missing item posts NullItemRunnable and logs an analytics event instead of
                // starting any task.
                if (mainHandler != null) {
                    mainHandler.post((Runnable)new NullItemRunnable(this));
                }
                Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_COPYRIGHT_NOTICE) {
            DialogHelper.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only for an expandable playlist, the status stored by the manager picks the follow-up:
     * EXPANDED starts a new expansion, SAVED a load with a 24 hour maximum age, and any other
     * status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio43812_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }

    /**
     * Only the list state is read here; onResume applies it to the list view.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle state) {
        super.onRestoreInstanceState(state);
        this.listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityTracker.onResume(this);
    }

    /**
     * Marks that the instance is being retained across a configuration change; onPause resets the
     * flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every key that onCreate and onRestoreInstanceState read back. The dialog's scroll
     * offset is taken from the live view only while the dialog is showing; otherwise the key is
     * left out and onCreate's default of 0 applies.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", (Parcelable)this.trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View sv = this.trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                this.trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds to AudioService unless bound or a bind is pending, and registers the playback,
     * ringtone and playlist manager receivers, each only while its field is null, so repeated
     * starts do not register twice. updatePlaybackUi runs last so the controls reflect a service
     * that is already bound.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateTheme(this.getSupportActionBar(), themeId);
        _playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            final Intent intent = new Intent("com.mivorio.dev315366.app303239.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.connection, 1);
        }
        if (playbackServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            playbackServiceReceiver = new AudioServiceReceiver(this);
            if (playbackServiceReceiver != null) {
                registerReceiver((BroadcastReceiver)playbackServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver((BroadcastReceiver)setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303239.Radio43812.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43812.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43812.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43812.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43812.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver((BroadcastReceiver)playlistManagerReceiver, intentFilter);
            }
        }
        updatePlaybackUi();
        Analytics.startSession(this, "Radio");
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then undoes
     * what onStart set up: it unbinds and unregisters the three receivers, nulling their fields so
     * onStart registers them again. Cached title and seek bar views are dropped and the spinner is
     * hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Radio43812_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.playlistTask != null) {
            this.playlistTask.cancel(true);
            this.playlistTask = null;
        }
        if (this.serviceBound) {
            this.unbindService(this.connection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (playbackServiceReceiver != null) {
            unregisterReceiver((BroadcastReceiver)playbackServiceReceiver);
            playbackServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver((BroadcastReceiver)setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver((BroadcastReceiver)playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        this.hideRefreshProgress();
        ActivityTracker.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService service = playbackService;
    }

    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio43812 radio;

        public SetRingtoneReceiver(final Radio43812 radio) {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!"com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev315366.app303239.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Applies manager results to the activity. LOADED and EXPANDED both take the manager's current
     * playlist, force repeat OFF, keep the activity's playlist mode and sync it with the service
     * and the list; LOADED also saves it and refreshes the playback controls, while EXPANDED hides
     * the spinner. NOT_LOADED falls back to expanding, and SAVED changes nothing.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio43812 radio;

        public PlaylistManagerReceiver(final Radio43812 radio) {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app303239.Radio43812.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // autoplay is decided before the playlist is replaced: false with no service or
                // when the service holds a list that does not match the old one, true when it
                // holds none or a matching one.
                boolean autoplay = true;
                if (radio.playbackService == null || radio.playbackService.getPlaylist() != null && !radio.playbackService.getPlaylist().matches(radio.playlist)) {
                    autoplay = false;
                }
                final RepeatMode newRepeatMode = RepeatMode.OFF;
                // Read before radio.playlist is replaced, since getPlaylistMode consults that
                // field; the new list thus inherits the old list's mode.
                PlaylistMode newPlaylistMode = radio.getPlaylistMode();
                final Playlist newPlaylist = Radio43812_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    radio.playlist = newPlaylist;
                    radio.playlist.setRepeatMode(newRepeatMode);
                    radio.playlist.setPlaylistMode(newPlaylistMode);
                    // Order matters: syncing may set the new list's current index, so it runs
                    // before the list is rebound and before savePlaylist writes it out.
                    radio.syncServicePlaylist(radio.playlist);
                    radio.updateListAdapter(radio.getListView());
                    radio.savePlaylist();
                    if (autoplay) {
                        radio.playbackService.setPlaylist(radio.playlist);
                        radio.playbackService.refresh();
                    }
                    radio.updatePlaybackUi();
                    if (radio.playbackService != null) {
                        // Matches what AudioServiceReceiver does on a Paused broadcast: a track
                        // paused on this list stops the position ticker, so the time blinks.
                        if (radio.isPlayingThisPlaylist()) {
                            if (radio.playbackService.getState() == PlaybackState.Paused) {
                                if (radio.positionTicker != null) {
                                    radio.positionTicker.stop();
                                }
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app303239.Radio43812.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                radio.expandPlaylist();
            } else if ("com.mivorio.dev315366.app303239.Radio43812.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean autoplay = true;
                if (radio.playbackService == null || radio.playbackService.getPlaylist() != null && !radio.playbackService.getPlaylist().matches(radio.playlist)) {
                    autoplay = false;
                }
                final RepeatMode newRepeatMode = RepeatMode.OFF;
                PlaylistMode newPlaylistMode = radio.getPlaylistMode();
                final Playlist newPlaylist = Radio43812_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    radio.playlist = newPlaylist;
                    radio.playlist.setRepeatMode(newRepeatMode);
                    radio.playlist.setPlaylistMode(newPlaylistMode);
                    radio.syncServicePlaylist(radio.playlist);
                    radio.updateListAdapter(radio.getListView());
                    if (autoplay) {
                        radio.playbackService.setPlaylist(radio.playlist);
                        radio.playbackService.refresh();
                    }
                }
                // The spinner is hidden even when the manager returned no playlist.
                radio.hideRefreshProgress();
            } else if (!"com.mivorio.dev315366.app303239.Radio43812.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev315366.app303239.Radio43812.PlaylistManager.broadcast.ERROR".equals(action)) {
                // valueOf throws for a status string that is not a PlaylistStatus name; only
                // ERROR_EXPANDING has an effect here.
                final String statusText = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            radio.hideRefreshProgress();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Every broadcast is ignored unless the service holds this activity's playlist. STATE_CHANGED
     * updates buttons, time, title and ticker per state and then redraws the list;
     * POSITION_CHANGED updates the time and seek bar; NOW_PLAYING_TEXT_CHANGED and ERROR update
     * the title; TRACK_CHANGED changes nothing.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Radio43812 radio;

        public AudioServiceReceiver(final Radio43812 radio) {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (radio.isPlayingThisPlaylist()) {
                if ("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED".equals(action)) {
                    final String stateStr = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 0);
                    // valueOf throws if the STATE extra is missing or is not a PlaybackState name.
                    final PlaybackState state = PlaybackState.valueOf(stateStr);
                    switch (state) {
                        case Preparing:
                        {
                            if (radio.playbackService != null) {
                                radio.setTrackTitle(radio.playbackService.getNowPlayingText());
                            }
                            radio.updatePlayPauseButtons(true);
                            if (radio.positionTicker != null && radio.timeCurrentView != null) {
                                radio.positionTicker.start();
                                radio.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            if (radio.seekBar != null) {
                                radio.seekBar.setProgress(0);
                            }
                            radio.setTimeText("0:00");
                            break;
                        }
                        // Stopped resets seek bar and time to zero and shows play; the title is
                        // cleared unless it already shows the no_track string. The seek bar is
                        // looked up here if not cached yet, which lets later POSITION_CHANGED
                        // broadcasts move it.
                        case Stopped:
                            if (radio.seekBar == null) {
                                radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
                            }
                            if (radio.seekBar != null) {
                                radio.seekBar.setProgress(0);
                            }
                            radio.setTimeText("0:00");
                            radio.updatePlayPauseButtons(false);
                            if (radio.positionTicker != null && radio.timeCurrentView != null) {
                                radio.positionTicker.start();
                                radio.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                                radio.setTrackTitle("");
                            }
                            break;
                        case Playing: {
                            radio.updatePlaybackUi();
                            radio.updatePlayPauseButtons(true);
                            if (radio.positionTicker != null && radio.timeCurrentView != null) {
                                radio.positionTicker.start();
                                radio.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        case Paused: {
                            radio.updatePlayPauseButtons(false);
                            if (radio.positionTicker != null) {
                                // Only Paused stops positionTicker, so the time blinks; Preparing,
                                // Playing and Stopped all start it.
                                radio.positionTicker.stop();
                                break;
                            }
                            break;
                        }
                    }
                    final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED".equals(action)) {
                    // The time label follows the broadcast position even when no seek bar has been
                    // found.
                    if (radio.seekBar != null) {
                        final int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(seekPosition);
                        radio.setTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        final int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
                        radio.setTimeText(TimeFormatter.format(seekPosition));
                    }
                } else if ("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // Empty text shows no_track. Non-empty text becomes an empty title while the
                    // service is stopped and the title is not no_track, matching the clearing done
                    // on Stopped.
                    String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");
                    if (nowPlaying == null || nowPlaying.length() == 0) {
                        nowPlaying = radio.getString(R.string.no_track);
                    } else if (radio.playbackService != null && radio.playbackService.getState() == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                    radio.setTrackTitle(nowPlaying);
                } else if (!"com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED".equals(action)
                        && "com.mivorio.dev315366.app303239.broadcast.ERROR".equals(action)) {
                    final String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        radio.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio43812 radio;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final Radio43812 radio = this.radio;
        }
    }
}
