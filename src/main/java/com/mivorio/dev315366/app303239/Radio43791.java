/*
 * Screen that lists the radio playlist's tracks and controls playback through a bound
 * AudioService. The playlist is either built directly from resource arrays or, when expandable,
 * loaded and expanded by the Radio43791_PlaylistManager service. The manager's results arrive as
 * broadcasts, and the playlist itself passes through the manager's static getPlaylist and
 * setPlaylist. onStart binds the player service and registers the three receivers; onStop
 * unregisters them, unbinds, and saves an expandable playlist, so service updates reach the screen
 * only between those calls. Playback commands go out as started-service intents built from the
 * service's action strings. Shuffle and repeat modes are persisted in shared preferences and
 * mirrored onto both playlists.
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

public class Radio43791 extends SherlockListActivity implements View.OnClickListener {

    private static boolean sReady = true;

    /**
     * Shared by all instances; supplies the list style for the action bar in onCreate.
     */
    private static ThemeHelper listThemer = new ThemeHelper();

    /**
     * Registered in onStart and cleared in onStop. Null means not registered, which lets onStart
     * register it only once.
     */
    private Radio43791$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheRefreshTask trackInfoTask;
    /**
     * Content view of the track info dialog (id 2). onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;

    // Saved state, to be restored after configuration change.
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. The context menu sets it before showDialog(3), it is saved
     * as GettingTrackInfo, and it is cleared when asset loading fails or the activity is
     * destroyed.
     */
    AudioItem pendingTrackInfoItem;

    /**
     * Info task started in onPrepareDialog for dialog 3; onDestroy cancels it.
     */
    TrackInfoTask trackInfoLoader;
    /**
     * True when the track resources need the playlist manager. It decides between loading and
     * direct building in onCreate, the reload in onRestart, and the save in onStop.
     */
    private boolean playlistIsExpandable;

    /**
     * One-shot request read by refreshList to start track 0 on an idle service; refreshList clears
     * it after checking, and onCreate starts it at false.
     */
    boolean needsPlaylistSync;
    /**
     * Set by onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingConfiguration;
    /**
     * List view state saved in onSaveInstanceState, then restored and cleared once in onResume.
     */
    private Parcelable listState;
    /**
     * Action bar refresh item. It is null before the options menu is built or when the menu drops
     * the refresh action, which is why showRefreshProgress may have to defer.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made while refreshMenuItem was null; onCreateOptionsMenu replays
     * it.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is meant to be showing; saved across recreation.
     */
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indexes. It is private and never reassigned, so list
     * position and playlist index are the same.
     */
    private int pageOffset = 0;
    Playlist playlist;
    CacheRefreshTask playlistTask;
    /**
     * Looked up lazily by the Stopped handler and cleared in onStop.
     */
    SeekBar seekBar;
    /**
     * Cached by setCurrentTime; updateNowPlaying posts positionUpdater on it.
     */
    TextView currentTimeView;

    private TextView trackTitleView;

    private ImageView backgroundImage;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Last text passed to setTrackTitle. It is compared with the no-track string by the receivers
     * and saved as StatusText.
     */
    String statusText;

    /**
     * Null whenever no service is available, including after onDestroy; each caller checks it
     * before use.
     */
    AudioService audioService;

    private Radio43791$AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;

    /**
     * When null, cache actions fall back to sending DOWNLOAD or DELETE intents to
     * AudioCacheService.
     */
    AudioCacheService audioCacheService;
    /**
     * -1 means the theme is not yet resolved; onCreate fills it from ActionBarHelper.
     */
    int themeId = -1;
    private Radio43791$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Replaced from PodcastPreferences on each onStart.
     */
    private PlayerType playbackSource = PlayerType.STREAM; // Default

    /**
     * Reused by showToast, so a new message replaces the text of the same toast.
     */
    private Toast statusToast = null;

    /**
     * serviceBinding marks a bind in flight so that onStart and playTrack do not bind twice.
     * onStop resets both flags when it unbinds.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;

    /**
     * Gates for context-menu actions. These flags are private and never reassigned, so the
     * ringtone, notification and alarm entries stay off and sharing stays on.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationSoundAllowed = false;
    private boolean alarmSoundAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareEnabled = false;
    boolean timeHidden = false;

    /**
     * Bound to the looper of the thread that constructs the activity; used to post track info
     * error tasks.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1; // Nonsensical default value

    /**
     * Builds the "listening to" text. Title "Song" with album "A", no artist and year "1999" gives
     * "Song (A, 1999)", and the URL is added after a space when hasShareableUri() is true. With no title,
     * the location alone is used whatever hasShareableUri() says. A null item or empty location gives
     * empty track text, which is still passed to the format string.
     */
    private final String describeTrack(AudioItem audioItem) {

        String trackText = "";
        if (audioItem != null) {
            trackText = audioItem.getTitle();
            if (trackText != null && trackText.length() > 0) {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    trackText += " (";
                    if (hasAlbum) {
                        trackText += album;
                        if (hasArtist) {
                            trackText += ", " + artist;
                        }
                        if (hasYear) {
                            trackText += ", " + year;
                        }
                    } else if (hasArtist) {
                        // Without an album, artist "B" and year "2001" give "Song (B, 2001)".
                        trackText += artist;
                        if (hasYear) {
                            trackText += ", " + year;
                        }
                    } else if (hasYear) {
                        trackText += year;
                    }
                    trackText += ")";
                }
                // Only titled items get the URL appended here; the untitled branch already shows
                // the location itself.
                if (audioItem.hasShareableUri()) {
                    if (trackText.length() > 0) {
                        trackText += " ";
                    }
                    trackText += audioItem.getUri(); // URL
                }
            } else {
                // Show the URL if no title given
                String location = audioItem.getUri();
                // An untitled item without a location leaves the track text empty.
                if (location != null && location.length() > 0) {
                    trackText = audioItem.getUri();
                } else {
                    trackText = "";
                }
            }
        }
        // listening_to takes the built track text as its single format argument.
        return getString(R.string.listening_to, trackText);
    }

    /**
     * Starts SetRingtoneService for the item at pos, or shows a toast with the reason it cannot.
     * The reasons are: external storage not mounted, no playlist, no item at pos, a live stream,
     * or a ringtone request on a device without telephony. ringtoneType must be one of the three
     * RingtoneManager types, because the error toasts call getRingtoneTypeName, which throws for
     * any other value.
     */
    private final void setAsRingtone(int pos, int ringtoneType) {
        // Checked first, so a storage error is reported even when there is no playlist.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem audioItem = null;
            if (playlist != null) {
                // An out-of-range pos leaves audioItem null, which leads to the could-not-get-item
                // toast.
                if (playlist.isValidIndex(pos)) {
                    audioItem = playlist.getItem(pos);
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG)
                                .show();
                    } else if (!isPhoneCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        // Only the ringtone type needs telephony; notification and alarm sounds
                        // pass on any device.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The service receives the item, the playlist's folder and the type. Its
                        // RINGTONE_SET and ERROR actions are the ones SetRingtoneReceiver listens
                        // for.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAge in milliseconds as
     * MAX_AGE_MILLISECS. onCreate passes 0 while track info is shown or pending and one day
     * otherwise; onRestart passes one day. The outcome comes back to
     * Radio43791$PlaylistManagerReceiver, where PLAYLIST_NOT_LOADED leads to an expansion.
     */
    private final void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43791.PlaylistManager.action.LOAD", null,
                this, Radio43791_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43791_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Binds the current playlist to the list, restores the saved scroll position and, when
     * requested, starts track 0. With a null listView it does nothing at all, including the sync.
     */
    void refreshList(ListView listView) {
        if (listView != null) {

            // The first call creates the adapter; later calls swap the playlist into the existing
            // adapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43791));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore the last list position
            SharedPreferences state = getPreferences(Context.MODE_PRIVATE);
            if (state != null) {
                // listIndex and listTop are written by savePlaybackState; with nothing saved, the
                // list goes to the top.
                int listIndex = state.getInt("listIndex", 0);
                int listTop = state.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // One-shot sync: start track 0 when the service is idle, or when it is stopped on a
            // playlist that does not match this one. A service already playing this playlist is
            // left alone.
            if (needsPlaylistSync && playlist != null && audioService != null) {

                boolean audioServiceTrackInPlaylist = playlist.matches(audioService.getPlaylist());

                if (audioService.isIdle()
                        || (audioService.isStopped() && !audioServiceTrackInPlaylist)) {
                    playTrack(0);
                }

                // Cleared even when nothing was started, so one request triggers at most one
                // check.
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, then persists it
     * under PLAYLIST_MODE so that getPlaylistMode reads it back first. A non-empty msg is shown as
     * a toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String msg) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist audioServiceTrackList = null;
        if (audioService != null) {
            audioServiceTrackList = audioService.getPlaylist();
        }
        if (audioServiceTrackList != null) {
            audioServiceTrackList.setPlaylistMode(mode);
        }

        SharedPreferences state = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the next getPlaylistMode call already sees the
                // new value.
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Same pattern for repeat: the service, the activity's playlist and the REPEAT_MODE preference
     * are updated. The repeat indicator in onClick cycles from that preference.
     */
    private final void setRepeatMode(RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences state = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * A null or empty msg shows nothing.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            // Created lazily with empty text; later calls only replace the text and show it again.
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(msg);
                statusToast.show();
            }
        }
    }

    /**
     * Shows pause and hides play only when playing is true and the service is on this playlist; in
     * every other case play is shown. Each button is looked up again if it is not yet cached.
     */
    void updatePlayPauseButtons(boolean playing) {
        // For example, playing true with the service on another playlist gives false, so play
        // stays visible.
        boolean currentSelection = playing && isServicePlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (currentSelection) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (currentSelection) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Whether the cache holds a downloaded file for the given location.
     */
    boolean isCached(String location) {
        return audioCacheService != null && location != null && location.length() > 0
                && new File(audioCacheService.getFilePath(location)).exists();
    }

    /**
     * Selects pos on the playlist, hands the playlist to the service and starts playback of that
     * index through a service intent. pos must be a valid adapter position, because
     * getListAdapter() is dereferenced and getItem is called with pos directly.
     */
    void playTrack(int pos) {
        // Select this one on the playlist
        if (playlist != null) {
            // The playlist's index is set before the service receives the playlist, so the service
            // sees the new selection.
            playlist.setCurrentIndex(pos);
        }

        AudioItem audioItem = (AudioItem) getListAdapter().getItem(pos);

        if (audioItem != null) {
            // Start playing it
            if (audioService != null) {

                audioService.setPlaylist(playlist);
                audioService.refresh();

                audioService.setAutoPlay(false);
                Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // The track to play travels in the intent as TRACK_INDEX.
                startIntent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", pos);
                startService(startIntent);

                // Clearing the cached title view makes updateNowPlaying take the title from the
                // service again.
                trackTitleView = null;

                // When not yet connected, binding with the same intent connects the service.
                // Otherwise the now-playing display is refreshed at once.
                if (!serviceConnected) {
                    serviceBinding = true;
                    bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }

    }

    /**
     * Hands the given playlist to the audio service, keeping the service's current track selected.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist audioServiceTrackList = audioService.getPlaylist();
            if (audioServiceTrackList != null) {
                Playlist.prepareComparison();
                // When the service's list equals the activity's playlist, no index is carried
                // over; only the playback state is copied.
                if (!audioServiceTrackList.isEqualTo(playlist)) {
                    // A service playing an unrelated playlist keeps it, because the method returns
                    // before setPlaylist.
                    if (!audioServiceTrackList.matches(newPlaylist)) {
                        return;
                    }
                    int currentIndex = audioServiceTrackList.getCurrentIndex();

                    // The service list's index is trusted only while it still points at the
                    // service's current item. Otherwise that item is searched on the new playlist
                    // with indexOf, then by URI. For example, index 2 now holding another item,
                    // with the current item found at 5 on the new list, gives 5.
                    if (currentIndex == -1 || !AudioItem.isSameItem(audioServiceTrackList.getItem(currentIndex),
                            audioService.getCurrentItem())) {
                        // Find the current track on the new playlist
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The new playlist takes the service's playback state whenever the service had a
                // playlist.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // A service with no playlist simply receives the new one.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Writes the elapsed-time label, looking the view up once and caching it. Does nothing when
     * the layout has no time_current view.
     */
    void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Accepts only the three RingtoneManager types; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * statusText is updated even when the view cannot be found, so saved state and the receivers'
     * no-track checks see the latest text.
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
     * Builds a playlist without adding tracks, using the resolved mode and repeat off, and stores
     * it in the playlist manager. It then asks the manager to fill it from the four track resource
     * arrays and save it afterwards. The spinner stays until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status arrives. If the builder returns null, the existing playlist is
     * redrawn instead.
     */
    final void expandPlaylist() {

        Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43791.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio43791_PlaylistManager.class);

        Playlist newPlaylist = new PlaylistBuilder(this).setName("Radio43791/radio_playlist_303239_315366_43791")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        if (newPlaylist != null) {
            // Stored before the intent is sent, so the playlist is already in place when the
            // service handles EXPAND.
            Radio43791_PlaylistManager.setPlaylist(newPlaylist);

            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio43791_track_files);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio43791_track_titles);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio43791_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio43791_track_types);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME",
                    "Radio43791_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Resolves the shuffle mode in this order: the saved PLAYLIST_MODE preference, the activity's
     * playlist, the service, then SEQUENTIAL. An unknown saved name is ignored rather than thrown.
     */
    final PlaylistMode getPlaylistMode() {

        PlaylistMode mode = null;

        SharedPreferences state = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
        String savedMode = state != null ? state.getString("PLAYLIST_MODE", null) : null;
        if (savedMode != null) {
            try {
                mode = PlaylistMode.valueOf(savedMode);
            } catch (IllegalArgumentException e) {
            }
        }

        // For example, with no preference and no playlist but a bound service in SHUFFLE, the
        // result is SHUFFLE.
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
     * Stores the scroll position (first visible row and its top offset) that refreshList restores,
     * plus the playlist's player state and current index.
     */
    private final void savePlaybackState() {
        int scrollPos = getListView().getFirstVisiblePosition();
        View child = getListView().getChildAt(0);
        // An empty list has no child view, so the offset defaults to 0.
        int scrollTop = child == null ? 0 : child.getTop();

        SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putInt("listIndex", scrollPos);
                editor.putInt("listTop", scrollTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Receivers and buttons use this to ignore a service that is working on another playlist.
     */
    final boolean isServicePlayingPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Treats a missing TelephonyManager as phone-capable; only a device reporting PHONE_TYPE_NONE
     * is refused.
     */
    private boolean isPhoneCapable() {

        TelephonyManager telephonyService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyService == null
                || telephonyService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the share text from the first source that applies. First comes the service's
     * now-playing text plus any shareable URI; next the playlist's current item through
     * describeTrack; last the action bar title.
     */
    private Intent createShareIntent() {
        String msg = "";

        if (audioService != null && audioService.hasCurrentTrack()) {

            String title = audioService.getNowPlayingText();
            // The no-track placeholder is never shared as a title.
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                msg = getString(R.string.listening_to, title);
            }

            // Add the URL, if known.
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.hasShareableUri()) {
                if (msg.length() > 0) {
                    msg += " ";
                }
                msg += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Reached when the service is unbound or has no current track; an index of -1 means
            // nothing is selected.
            msg = describeTrack(playlist.getCurrentItem());
        }

        // For example, a service track with no title and no shareable URI leaves msg empty, so the
        // action bar title is used.
        if (msg.length() == 0) {
            msg = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        return intent;
    }

    /**
     * Display an indeterminate progress indicator in the ActionBar.
     */
    private void showRefreshProgress() {
        // Before the options menu exists, the request is remembered and replayed by
        // onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true; // Do it later
        }
    }

    /**
     * Also drops any pending request, so a spinner requested before the menu existed is not shown
     * later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Refreshes title, time and buttons from the service, but only when the service is on this
     * playlist. While playing, it schedules positionUpdater one second later on the time label.
     */
    final void updateNowPlaying() {
        if (audioService != null && isServicePlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is set only when the view is not cached, for example after playTrack
                // or onStop cleared it.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int curPos = audioService.getPosition();
                // A position of -1 shows the start time.
                if (curPos != -1) {
                    setCurrentTime(TimeFormatter.format(curPos));
                } else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // setCurrentTime above has already looked up currentTimeView, so the post
                        // normally has a view to run on.
                        currentTimeView.postDelayed(positionUpdater, 1000);
                    }
                }
            } else {
                setCurrentTime("0:00");
            }

            // Show paused or playing buttons
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Timer whose task is BlinkTask43791; the audio receiver starts and stops it as playback state
     * changes.
     */
    ProgressTimer controlsHelper = new ProgressTimer(new BlinkTask43791(this));

    /**
     * Used for both AudioService binds (onStart and playTrack) and for the unbind in onStop.
     */
    private ServiceConnection playerConnection = new PlayerServiceConnection43791(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection43791(this);

    /**
     * Posted by updateNowPlaying with a one-second delay while the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdateTask43791(this);

    /**
     * Stores the playlist in the manager first, then asks it to save to the same JSON file that
     * loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43791.PlaylistManager.action.SAVE", null,
                this, Radio43791_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43791_playlist.json");
        Radio43791_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {

        ActivityTracker.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Dispatches the control panel buttons and indicator boxes. Play, pause and stop go to the
     * service whenever it is bound. Previous and next go to the service only when it is on this
     * playlist; otherwise they move the playlist's own index and redraw the rows.
     */
    @Override
    public void onClick(View vw) {
        if (vw != null) {
            int viewId = vw.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // The service is pointed at this playlist first, so play starts here even if
                    // the service held another list. TRACK_INDEX is 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.trackEvent("Radio", "Play", "Radio43791");
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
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
            } else if (viewId == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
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
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffle on, so the toggle switches it
                // to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
                // saved preference rather than the playlist. With nothing saved it starts from OFF
                // and moves to ONE_TRACK.
                RepeatMode repeatMode = RepeatMode.OFF;
                SharedPreferences state = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity",
                        MODE_PRIVATE);
                String savedRepeat = state != null ? state.getString("REPEAT_MODE", null) : null;
                if (savedRepeat != null) {
                    try {
                        repeatMode = RepeatMode.valueOf(savedRepeat);
                    } catch (IllegalArgumentException e) {
                    }
                }
                switch (repeatMode) {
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
     * Context menu item ids are list positions, and group ids choose the action.
     * onCreateContextMenu adds groups 1 to 4 and 6; groups 11 to 19 are handled here as well. An
     * id of -1 or any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        boolean result = true;

        int pos = item.getItemId();
        if (pos != -1) {
            // pageOffset turns the list position back into a playlist index.
            pos += pageOffset;
            switch (item.getGroupId()) {
                case 1:
                    // Each sound action checks the same flag that decided whether its menu entry
                    // was added.
                    if (ringtoneAllowed) {
                        setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationSoundAllowed) {
                        setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmSoundAllowed) {
                        setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        Intent intent = null;
                        String msg = "";
                        AudioItem audioItem = null;
                        if (playlist != null) {
                            audioItem = playlist.getItem(pos);
                            if (audioItem != null) {
                                msg = describeTrack(audioItem);
                                if (msg.length() == 0) {
                                    msg = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
                                }

                                // The item's description is shared as plain text through a direct
                                // ACTION_SEND.
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, msg);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem i = playlist.getItem(pos);
                        if (i != null) {
                            i.getTrackType().isLiveStream();
                            // Get the track info
                            pendingTrackInfoItem = i;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            // Live streams and non-downloadable items are skipped. Group 11 passes
                            // true for the third downloadAudio argument and for AUTOPLAY, while
                            // group 12 passes false. Without a bound cache service, the same
                            // request goes out as a DOWNLOAD intent.
                            if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {

                                if (audioCacheService != null) {
                                    audioCacheService.downloadAudio(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI",
                                            audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", true);
                                    startService(intent);
                                }

                                Analytics.trackEvent("Radio", "Play", "Radio43791");
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {

                                if (audioCacheService != null) {
                                    audioCacheService.downloadAudio(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI",
                                            audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; without one nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both start playback of the row.
                    playTrack(pos);
                    Analytics.trackEvent("Radio", "Play", "Radio43791");
                    break;
                case 15:
                    playTrack(pos);
                    Analytics.trackEvent("Radio", "Play", "Radio43791");
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only when the row is the current track of the
                        // playlist the service is playing; other rows are ignored.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean updated = false;
                        // Rewinding the service's current track also asks the service to rewind.
                        // Any other row only has its cached progress reset to 0, which needs the
                        // cache service. The rows redraw only when something changed.
                        boolean inUseForPlayback = playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(pos);
                        if (inUseForPlayback) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.processRewindRequest();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(pos), 0);
                            }
                            updated = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(pos), 0);
                            updated = true;
                        }
                        if (updated) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                // Deleting goes through the bound cache service or, without it,
                                // through a DELETE intent carrying the same URI.
                                audioCacheService.deleteAudio(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Sets up the layout, the control panel, the theme and the list, then picks the playlist
     * source. If the manager is idle, an expandable playlist is requested from the manager, while
     * a fixed one is built from resources and shown at once. If the manager is busy, only the
     * flags and the spinner are restored, and the running operation's broadcast supplies the
     * playlist later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Inflate the desired player control panel
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated panel keeps the id from its own layout.
            stub.setInflatedId(-1);
            View panel = stub.inflate();
            if (panel == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) panel.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a malformed string, in
                        // which case the layout's color is kept.
                        trackTitleView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // The panel is inflated first so these buttons can be found.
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
            ActionBarHelper.configure(ab, false, listThemer.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, ab, themeId);
        }

        ListView lv = getListView();

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(lv);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio43791_background_image);
        }

        View bgFrosting = findViewById(R.id.background_frosting);
        if (bgFrosting != null) {
            bgFrosting.setBackgroundColor(0x7f333333);

        }

        // Restores the track info and title state written by onSaveInstanceState; listState comes
        // back separately through onRestoreInstanceState.
        if (savedInstanceState != null) {

            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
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
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsPlaylistSync = false;

        // Skipped while a load or expansion is already running, so a second request is not
        // started.
        if (!Radio43791_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio43791_track_types,
                    R.array.Radio43791_track_files);

            if (playlistIsExpandable) {
                needRefreshAction = true;

                long safeAge = DateUtils.DAY_IN_MILLIS;
                boolean loadingTrackInfo = showingTrackInfo || pendingTrackInfoItem != null;
                // maxAge is 0 while track info is shown or pending, and one day otherwise.
                long maxAge = loadingTrackInfo ? 0L : safeAge;
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistBuilder(this).setName("Radio43791/radio_playlist_303239_315366_43791")
                        .addTracks(this,
                                R.array.Radio43791_track_files,
                                R.array.Radio43791_track_titles,
                                R.array.Radio43791_track_descriptions,
                                R.array.Radio43791_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();

                // A fixed playlist is available at once, so it is bound to the list here instead
                // of waiting for a broadcast.
                refreshList(lv);
            }
        } else {
            // After recreation the saved flags are kept; on a fresh start they are recomputed from
            // the resources.
            if (savedInstanceState == null) {
                playlistIsExpandable = needRefreshAction = Playlist.isExpandable(this,
                        R.array.Radio43791_track_types, R.array.Radio43791_track_files);
            }

            if (Radio43791_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        AppInitializer.init(this);

        // Remember the display rotation at this time.
        WindowManager mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Adds items whose ids are the unoffset list positions; onContextItemSelected applies
     * pageOffset again. The menu is empty for an invalid index. Only track info (group 6) and
     * share (group 4) can appear, because the ringtone, notification and alarm flags are never
     * set.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast holds because only the list view is registered for a context menu.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int pos = info.position;
        pos += pageOffset;

        if (playlist != null && playlist.isValidIndex(pos)) {

            AudioItem audioItem = null;

            audioItem = playlist.getItem(pos);

            String trackTitle = null;
            if (audioItem != null) {
                trackTitle = audioItem.getTitle();
                menu.setHeaderTitle(trackTitle);
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && isPhoneCapable()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 comes from DialogHelper, and dialog 3 is the progress dialog shown while info
     * loads. Dialog 2 is the track info dialog; its view is kept in trackInfoView for
     * onPrepareDialog and for saving the scroll offset.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;

        switch (id) {
            case 0:
                dialog = DialogHelper.createDialog(this);
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTrackInfoListener43791(this));
                break;
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView = factory.inflate(R.layout.audio_track_info, null);
                this.trackInfoView = textEntryView;
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(textEntryView)
                        .setPositiveButton(android.R.string.ok, new ResetFlagOnClick43791(this))
                        .setOnCancelListener(new ResetFlagOnCancel43791(this))
                        .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Share is removed because shareEnabled is never set. Refresh is kept only when
     * needRefreshAction is set, and a spinner requested earlier is replayed once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider sap = ((ShareActionProvider) item.getActionProvider());
                sap.setShareHistoryFileName("share_history.xml");
                sap.setShareIntent(createShareIntent());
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
     * Cancels any info task, forgets the pending item and the service reference, and releases the
     * background image's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService service = audioService;

        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A tap plays the row at once and records a play event.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int pos = position + pageOffset;

        if (pos >= 0) {
            playTrack(pos);
            Analytics.trackEvent("Radio", "Play", "Radio43791");
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Ids not marked handled fall through to ActionBarHelper and then the superclass. This
     * includes the shuffle items and the repeat items when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before the expansion rebuilds the list, so
                // refreshList can restore it.
                savePlaybackState();
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio43791");
                Analytics.trackEvent("Radio", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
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

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                handled = true;
                break;
        }

        return handled || ActionBarHelper.handleMenuItem(
                this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves list position and track each time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();

        savePlaybackState();

        retainingConfiguration = false;
    }

    /**
     * For dialog 2, fills each field from the saved trackInfo strings and hides a field's heading,
     * line and text when its value is empty. For dialog 3, starts the info task that fits the
     * item: remote metadata for live streams, an asset file descriptor for packaged assets, or a
     * loader by URI otherwise. Each task reports to a callback built with the item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {

                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        // An empty title still shows a placeholder, whereas the other fields are
                        // hidden.
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs later on the UI thread, after this method
                            // returns.
                            scrollView.post(new ScrollToPositionTask43791(this, scrollView));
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
            AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    pendingTrackInfoItem = audioItem;
                    RemoteInfoTask task = new RemoteInfoTask(
                            new MetadataCallback43791(this, audioItem));
                    trackInfoLoader = task;
                    task.execute(audioItem.getUri());
                } else {
                    pendingTrackInfoItem = audioItem;

                    TrackInfoCallback43791 callback = new TrackInfoCallback43791(this, audioItem);

                    if (audioItem.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoLoader = task;

                        try {
                            String fileName = audioItem.getUri();
                            // Asset names are relative to the playlist's folder when it has one.
                            // For example, folder "audio" and file "a.mp3" open "audio/a.mp3".
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                fileName = audioFolder + "/" + fileName;
                            }
                            // openFd throws IOException for a missing asset. The task is then
                            // dropped and the error is reported through a posted task.
                            task.execute(getAssets().openFd(fileName));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoLoader = null;
                            pendingTrackInfoItem = null;

                            if (handler != null) {
                                handler.post(new TrackInfoErrorTask43791(this, audioItem));
                            }
                        }
                    } else {
                        TrackInfoLoader task = new TrackInfoLoader(callback);
                        trackInfoLoader = task;
                        task.execute(audioItem.getUri());
                    }
                }
            } else {
                // Without a pending item, an error task is posted and the failure is recorded in
                // analytics.
                if (handler != null) {
                    handler.post(new UnableToGetInfoTask43791(this));
                }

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

    /**
     * For an expandable playlist, rereads the manager's saved status. EXPANDED triggers a fresh
     * expansion, and SAVED triggers a reload that accepts a day-old file.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Check for refresh

        if (playlistIsExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus activityStatus = Radio43791_PlaylistManager.readStatus(this);
            if (activityStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (activityStatus == PlaylistStatus.SAVED) {
                long safeAge = DateUtils.DAY_IN_MILLIS;
                loadPlaylist(safeAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which restores it into the list view.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restored once and then cleared, so later resumes keep the live scroll position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {

        // Marks a configuration change in progress; onPause resets the flag.
        retainingConfiguration = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Also kept in the field, so onResume can reapply it without a restart.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read only while the info dialog is showing.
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

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the player service unless it is already bound or binding. Each receiver is registered
     * only when onStop has cleared it, so repeated starts do not register twice. updateNowPlaying
     * then catches up with changes missed while stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        playbackSource = PodcastPreferences.getPlayerType(this);

        // Connect to the Audio playback service, if it's not already been done
        if (!serviceConnected && !serviceBinding) {
            // Set before bindService so that playTrack or a later onStart does not bind again
            // while the connection is pending.
            serviceBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev315366.app303239.audio.action.START", null, this,
                    AudioService.class);
            startIntent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
            bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio43791$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio43791$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev315366.app303239.Radio43791.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev315366.app303239.Radio43791.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev315366.app303239.Radio43791.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(
                    "com.mivorio.dev315366.app303239.Radio43791.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43791.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio43791$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        updateNowPlaying();

        Analytics.startSession(this, "Radio");
    }

    /**
     * Mirrors onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, unbinds, unregisters every receiver and clears cached views, so onStart and the
     * setters set them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistIsExpandable && !Radio43791_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        if (serviceConnected) {
            unbindService(playerConnection);
            serviceConnected = false;
            serviceBinding = false;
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

        // Cleared so the next setTrackTitle and the Stopped handler look the views up again.
        trackTitleView = null;
        seekBar = null;

        // Also drops any deferred spinner request.
        hideRefreshProgress();

        ActivityTracker.onStop(this);

        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {

        AudioService service = audioService;

    }
}
