/*
 * Drives the Radio43826 station screen: a track list backed by a Playlist, play, pause and stop
 * controls, a seek bar, time text, a title and a per-row context menu. Playback runs in
 * AudioService, which is reached through a bound connection and through started-service intents.
 * Radio43826_PlaylistManager loads, expands and saves the playlist file, handing playlists over
 * through its static current-playlist slot. Three receivers registered in onStart and removed in
 * onStop feed broadcasts back into the fields here. Dialog and title state survive rotation
 * through the instance bundle; scroll position and modes go to shared preferences.
 */
package com.mivorio.dev315366.app303239;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Radio43826
extends SherlockListActivity
implements View.OnClickListener {
    /**
     * Shared by every instance. It supplies the action bar style used for the list layout.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Driven by startIndicatorBlink and stopIndicatorBlink. It wraps a blink task bound to this
     * activity.
     */
    ProgressTimer indicatorController;
    Runnable progressUpdater;
    /**
     * -1 means not yet resolved. onCreate fills it once from ActionBarHelper.
     */
    int themeId = -1;
    private PlayerType streamType = PlayerType.STREAM;
    private Toast statusToast = null;
    private TextView trackTitleView;
    /**
     * Holds the last text passed to setTrackTitle, kept even while the view is missing. The
     * receivers compare it against the no_track string, and it is saved as StatusText.
     */
    String statusText;
    SeekBar seekBar;
    TextView timeCurrentView;
    /**
     * Cleared in onStop after unbinding. While it is false, playTrackAt binds again instead of
     * refreshing the screen.
     */
    boolean serviceBound = false;
    /**
     * Stops onStart from binding a second time while a bind is already requested. onStop clears it
     * together with serviceBound.
     */
    private boolean bindRequested = false;
    private ServiceConnection playerConnection;
    private ServiceConnection secondaryConnection;
    private Radio43826$AudioServiceReceiver audioServiceReceiver;
    private Radio43826$PlaylistManagerReceiver playlistReceiver;
    /**
     * Null until the service connection supplies it, and null again after onDestroy. The controls
     * check it before each use.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    private CacheRefreshTask6 loadTask;
    /**
     * Permissions for the context menu. The ringtone, notification and alarm entries start
     * disabled and share starts enabled; the same flags guard each action when it is chosen.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * The item whose track info is being fetched. It is set before showDialog(3), read in
     * onPrepareDialog and saved as GettingTrackInfo.
     */
    AudioItem pendingTrackInfoItem;
    private boolean configChanging;
    /**
     * True when the track resources call for expansion by the playlist manager. It decides whether
     * the playlist comes from a file or is built directly.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh action in the options menu. It is set together with playlistExpandable.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner requested before refreshMenuItem existed. onCreateOptionsMenu shows the
     * spinner once the item is created.
     */
    private boolean refreshInProgress;
    /**
     * When set, refreshListAdapter may start track 0 once. onCreate clears it.
     */
    boolean pendingSync;
    TrackInfoTask trackInfoTask;
    Playlist playlist;
    /**
     * Added to list positions to turn them into playlist indices in the click and context-menu
     * handlers.
     */
    private int listOffset;
    CacheRefreshTask6 pendingLoad;
    /**
     * List scroll state taken from onRestoreInstanceState. onResume applies it and then clears it.
     */
    private Parcelable listState;
    /**
     * Whether the track info dialog is showing. Together with the trackInfo strings below it is
     * saved and restored, so onPrepareDialog can refill the dialog after rotation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog. It is captured in onSaveInstanceState only while the
     * dialog is showing.
     */
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * Starts false. onCreateOptionsMenu removes the share item while it is false.
     */
    private boolean shareAvailable = false;
    private Radio43826$SetRingtoneReceiver ringtoneReceiver;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView backgroundImage;
    boolean timeHidden = false;
    /**
     * Posts the track info error and failure tasks back to the main thread.
     */
    private final Handler uiHandler;
    private int displayRotation = -1;
    boolean cacheServiceBound;
    private static boolean autoStart = true;

    /**
     * The helper tasks and connections are created with this activity so they can reach its
     * fields. The Handler attaches to the thread that constructs the activity.
     */
    public Radio43826() {
        this.uiHandler = new Handler();
        this.indicatorController = new ProgressTimer(new VisibilityBlinkTask(this));
        this.progressUpdater = new ProgressUpdateTask2(this);
        this.playerConnection = new RadioServiceConnection3(this);
        this.secondaryConnection = new CacheServiceConnection10(this);
    }

    @Override
    public void onClick(View v) {
        // Control buttons are dispatched by view id. A null view or an unknown id does nothing.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    // Play always hands the service this screen's playlist before sending the play
                    // action. It starts at the playlist's current index, or at 0 when there is no
                    // playlist.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int index = 0;
                    if (this.playlist != null) {
                        index = this.playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", index);
                    intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                    Analytics.trackEvent("Radio", "Play", "Radio43826");
                }
                return;
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                return;
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                return;
            } else {
                // Prev and next go through the service only when it is playing this playlist.
                // Otherwise they move the local cursor and redraw the rows, so a later play starts
                // from the new track; with no playlist a toast is shown.
                if (id == R.id.prev) {
                    if (this.isPlayingThisPlaylist()) {
                        this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                    } else if (this.playlist != null) {
                        this.playlist.previous();
                        BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                if (id == R.id.next) {
                    if (this.isPlayingThisPlaylist()) {
                        this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                    } else if (this.playlist != null) {
                        this.playlist.advance(AdvanceMode.MANUAL);
                        BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                if (id == R.id.indicator_shuffle_box) {
                    // Any mode other than SEQUENTIAL counts as on, so the toggle turns it to
                    // SEQUENTIAL.
                    if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        this.setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                    } else {
                        this.setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                    }
                    return;
                }
                if (id == R.id.indicator_repeat_box) {
                    // The cycle runs OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
                    // stored REPEAT_MODE, which defaults to OFF when absent. An unknown stored
                    // name makes valueOf throw.
                    RepeatMode repeatMode = RepeatMode.valueOf(this.getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE)
                            .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
                    case OFF: {
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
               }
               return;
            }
        }
    }

    /**
     * Maps the chosen item back to a playlist index and acts on it by group id. Every known group
     * counts as handled even when its guard skips the action. Only unknown groups and an item id
     * of -1 reach the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int originalPosition;
        int i = item.getItemId();
        boolean handled = false;
        if (i != -1) {
            // Item ids carry the list position set in onCreateContextMenu. For example, position 2
            // with listOffset 0 gives playlist index 2.
            originalPosition = i + this.listOffset;
            switch (item.getGroupId()) {
                case 1: {
                    if (this.ringtoneAllowed) {
                        this.setSoundFromItem(originalPosition, 1);
                    }
                    handled = true;
                    break;
                }
                case 2: {
                    if (this.notificationAllowed) {
                        this.setSoundFromItem(originalPosition, 2);
                    }
                    handled = true;
                    break;
                }
                case 3: {
                    if (this.alarmAllowed) {
                        // Group 3 is the alarm entry, which maps to sound type 4. Groups 1 and 2
                        // pass their own number as the type.
                        this.setSoundFromItem(originalPosition, 4);
                    }
                    handled = true;
                    break;
                }
                case 4: {
                    if (this.shareAllowed) {
                        AudioItem audioItem;
                        Intent share = null;
                        if (this.playlist != null) {
                            audioItem = this.playlist.getItem(originalPosition);
                            if (audioItem != null) {
                                String message = this.describeTrack(audioItem);
                                // An empty description falls back to a share text that names the
                                // station title.
                                String text = message.length() == 0 ? this.getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, this.themeId)}) : message;
                                share = new Intent("android.intent.action.SEND");
                                share.setType("text/plain");
                                share.putExtra("android.intent.extra.TEXT", text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (share != null) {
                            this.startActivity(share);
                        }
                    }
                    handled = true;
                    break;
                }
                case 6: {
                    AudioItem audioItem;
                    // Track info is shown through dialog 3, whose preparation starts the lookup
                    // for pendingTrackInfoItem.
                    if (this.playlist != null && (audioItem = this.playlist.getItem(originalPosition)) != null) {
                        audioItem.getTrackType().isLiveStream();
                        this.pendingTrackInfoItem = audioItem;
                        this.showDialog(3);
                    }
                    handled = true;
                    break;
                }
                case 11: {
                    AudioItem audioItem;
                    // Download-and-play is skipped for live streams and for items not marked
                    // downloadable. It uses the bound cache service when there is one; otherwise
                    // it starts the service with a DOWNLOAD intent that carries AUTOPLAY true.
                    if (this.playlist != null && (audioItem = this.playlist.getItem(originalPosition)) != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.downloadAudio(audioItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", true);
                            this.startService(intent);
                        }
                        Analytics.trackEvent("Radio", "Play", "Radio43826");
                    }
                    handled = true;
                    break;
                }
                case 12: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(originalPosition);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                // Same path as group 11, but with autoplay off.
                                this.audioCacheService.downloadAudio(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", false);
                                this.startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                case 13: {
                    // Cancelling needs the bound cache service. Without it nothing happens.
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(originalPosition);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    handled = true;
                    break;
                }
                case 14: {
                    this.playTrackAt(originalPosition);
                    Analytics.trackEvent("Radio", "Play", "Radio43826");
                    handled = true;
                    break;
                }
                case 15: {
                    this.playTrackAt(originalPosition);
                    Analytics.trackEvent("Radio", "Play", "Radio43826");
                    handled = true;
                    break;
                }
                case 16: {
                    if (this.audioService != null && this.playlist != null) {
                        // Pause, stop and rewind act only when the chosen row is the current track
                        // of a playlist that matches the service's. Autoplay is switched off
                        // before the action is sent.
                        boolean isThatTrackBeingPlayed = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(originalPosition);
                        if (isThatTrackBeingPlayed) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                            this.startService(intent);
                        }
                    }
                    handled = true;
                    break;
                }
                case 17: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean isThatTrackBeingPlayed = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(originalPosition);
                        if (isThatTrackBeingPlayed) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                            this.startService(intent);
                        }
                    }
                    handled = true;
                    break;
                }
                case 18: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean isThatTrackBeingPlayed = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(originalPosition);
                        boolean refresh = false;
                        // The playing track is rewound in the service and its cached progress
                        // reset to 0. For any other row only the cached progress is reset, which
                        // needs the cache service. Rows are redrawn only when one of these
                        // happened.
                        if (isThatTrackBeingPlayed) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.audioService.processRewindRequest();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(originalPosition), 0);
                            }
                            refresh = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(originalPosition), 0);
                            refresh = true;
                        }
                        if (refresh) {
                            BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                case 19: {
                    AudioItem audioItem;
                    if (this.playlist != null && (audioItem = this.playlist.getItem(originalPosition)) != null) {
                        if (this.audioCacheService != null) {
                            // Delete goes to the bound cache service or, when there is none, to a
                            // started DELETE intent.
                            this.audioCacheService.deleteAudio(audioItem.getUri());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                            this.startService(intent);
                        }
                    }
                    handled = true;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the share text for one item, always wrapped in the listening_to string. With title
     * "Song", artist "A" and year "1999" the result is "Song (A, 1999)". If hasShareableUri is true,
     * the URI follows after a space. With no title the URI alone is used, and with neither the
     * description is empty. A null item also gives an empty description.
     */
    private String describeTrack(AudioItem item) {
        String description;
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
                    String details = description + " (";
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
                    description = details + ")";
                }
                if (item.hasShareableUri()) {
                    if (description.length() > 0) {
                        description = description + " ";
                    }
                    description = description + item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    description = item.getUri();
                } else {
                    description = "";
                }
            }
        } else {
            description = "";
        }
        return this.getString(R.string.listening_to, new Object[]{description});
    }

    /**
     * True when there is no TelephonyManager or it reports a nonzero phone type. It gates the
     * ringtone menu entry and type 1 requests in setSoundFromItem.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)this.getSystemService("phone");
        return tm == null || tm.getPhoneType() != 0;
    }

    /**
     * Asks the playlist manager to load the saved JSON file, passing maxAge as the
     * MAX_AGE_MILLISECS extra. The receiver handles the LOADED and NOT_LOADED answers.
     */
    private void loadPlaylistFromFile(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43826.PlaylistManager.action.LOAD", null, this, Radio43826_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43826_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    /**
     * Builds a named playlist with no tracks added, owned by this activity, and puts it in the
     * manager's static slot before sending EXPAND. The manager and later the receiver then work on
     * that object. The resource array ids say what to expand, and SAVE_AFTER_EXPANDING asks for
     * the result to be written to the same file.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43826.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio43826_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this).setName("Radio43826/radio_playlist_303239_315366_43826").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if (playlist != null) {
            Radio43826_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43826_track_files);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43826_track_titles);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43826_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43826_track_types);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43826_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = this.getListView();
            this.refreshListAdapter(listView);
        }
    }

    /**
     * Checks run in order: external storage is mounted, a playlist exists, the index is valid, the
     * track is not a live stream, and a ringtone also needs telephony. Each failure shows a toast.
     * The request then goes to SetRingtoneService with the item, the playlist folder and the type,
     * which is 1, 2 or 4.
     */
    private void setSoundFromItem(int position, int type) {
        AudioItem audioItem;
        String state = Environment.getExternalStorageState();
        if ("mounted".equals(state)) {
            if (this.playlist != null) {
                boolean isValidIndex = this.playlist.isValidIndex(position);
                audioItem = null;
                if (isValidIndex) {
                    audioItem = this.playlist.getItem(position);
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        // getSoundTypeName throws for any type other than 1, 2 and 4, so an
                        // unknown type fails here instead of showing the toast.
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.getSoundTypeName(type)}), Toast.LENGTH_LONG).show();
                    } else {
                        if (!this.hasTelephony() && type == 1) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_ITEM", (Parcelable)audioItem);
                        ringtoneIntent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        ringtoneIntent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(ringtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String string = this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getSoundTypeName(type)});
            Toast.makeText(this, string, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps sound types 1, 2 and 4 to their display strings. Any other value falls out of the
     * switch and throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String name;
        block5 : {
            switch (type) {
                case 1: {
                    name = this.getString(R.string.ringtone);
                    break block5;
                }
                case 2: {
                    name = this.getString(R.string.notification_sound);
                    break block5;
                }
                case 4: {
                    name = this.getString(R.string.alarm_sound);
                    break block5;
                }
            }
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            // The activity's playlist wins, then the service's mode. SEQUENTIAL is the default
            // when neither exists.
            if (this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, which may be the same
     * object. It then stores PLAYLIST_MODE with a synchronous commit. The menu callers pass null
     * text to skip the toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String text) {
        SharedPreferences.Editor editor;
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
        }
        Playlist playlist = null;
        if (this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        }
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        SharedPreferences sp = this.getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
        if (sp != null && (editor = sp.edit()) != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
        }
        if (text != null && text.length() > 0) {
            this.showMessage(text);
        }
    }

    /**
     * Sets repeat on the service and the local playlist and stores REPEAT_MODE. The repeat button
     * reads that value to pick the next step in its cycle.
     */
    private void setRepeatMode(RepeatMode repeatMode, String text) {
        SharedPreferences.Editor editor;
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences sp = this.getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
        if (sp != null && (editor = sp.edit()) != null) {
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
        }
        if (text != null && text.length() > 0) {
            this.showMessage(text);
        }
    }

    /**
     * One Toast is created lazily and reused, so each new message replaces its text.
     */
    private void showMessage(String text) {
        if (text != null && text.length() > 0) {
            if (this.statusToast == null) {
                this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.statusToast != null) {
                this.statusToast.setText(text);
                this.statusToast.show();
            }
        }
    }

    /**
     * statusText is updated before the view check, so the title is kept and saved even while the
     * view is absent. The view is looked up again after onStop or playTrackAt clears it.
     */
    void setTrackTitle(String trackTitle) {
        this.statusText = trackTitle;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(trackTitle);
        }
    }

    void setTimeText(String timeText) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(timeText);
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only while
     * playing and while the service's playlist is this one.
     */
    void updatePlayPauseButtons(boolean playing) {
        int visibility;
        boolean playingThisPlaylist = playing && this.isPlayingThisPlaylist();
        visibility = playingThisPlaylist ? 8 : 0;
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setVisibility(visibility);
        }
        visibility = playingThisPlaylist ? 0 : 8;
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(visibility);
        }
    }

    // Makes the service take over the given playlist, keeping the track it is currently on.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist current = this.audioService.getPlaylist();
            if (current != null) {
                Playlist.prepareComparison();
                // When the service's playlist is not the activity's own, it must match the new
                // one, or the method returns here and skips setPlaylist entirely.
                if (!current.isEqualTo((Object)this.playlist)) {
                    if (!current.matches(newPlaylist)) {
                        return;
                    }
                    // The old index is kept only if it still points at the item the service is
                    // playing. Otherwise the item is looked up in the new list with indexOf, then
                    // indexOfUri. For example, if the service plays X at index 3 and the new list
                    // has X at 4, the new current index is 4.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(current.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem item = this.audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one out of range, leaves the new playlist's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied whenever the service already had a
                // playlist.
                newPlaylist.setPlaybackState(this.audioService.getState());
            }
            // With no previous service playlist, the new one is installed directly.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refresh();
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * cache service gives for that URI.
     */
    boolean isTrackCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getFilePath(uri)).exists();
    }

    void stopIndicatorBlink() {
        if (this.indicatorController != null && this.timeCurrentView != null) {
            this.indicatorController.start();
            this.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startIndicatorBlink() {
        if (this.indicatorController != null) {
            this.indicatorController.stop();
        }
    }

    /**
     * The seek bar is looked up again if needed, because onStop clears it.
     */
    void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setTimeText("0:00");
    }

    final void updateNowPlaying() {
        // Does nothing unless the service is bound and playing this playlist.
        if (this.audioService == null) {
            return;
        }
        if (this.isPlayingThisPlaylist()) {
            int seekPosition;
            if (this.audioService.hasCurrentTrack()) {
                // The title is rewritten only when trackTitleView has been cleared, as it is after
                // onStop or playTrackAt.
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                // A position of -1 means none is known, and the time shows 0:00.
                if ((seekPosition = this.audioService.getPosition()) != -1) {
                    this.setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    this.setTimeText("0:00");
                }
                // While playing, progressUpdater is posted to run after 1000 ms on the time view.
                // Nothing is posted if that view was never looked up.
                if (this.audioService.isPlaying() && this.timeCurrentView != null) {
                    this.timeCurrentView.postDelayed(this.progressUpdater, 1000L);
                }
            } else {
                this.setTimeText("0:00");
            }
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    final boolean isPlayingThisPlaylist() {
        if (this.audioService != null && this.playlist != null) {
            // Uses matches rather than identity, so a separate but matching playlist in the
            // service still counts.
            return this.playlist.matches(this.audioService.getPlaylist());
        }
        return false;
    }

    /**
     * A list adapter must be set, since the item is read from it. Without a bound service nothing
     * is sent and only the playlist cursor moves.
     */
    void playTrackAt(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem)this.getListAdapter().getItem(index);
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Cleared so that updateNowPlaying rewrites the title from the service.
            this.trackTitleView = null;
            // If the service is not yet bound, binding with the play intent brings the connection
            // up. Otherwise the screen is refreshed at once.
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.playerConnection, 1);
            } else {
                this.updateNowPlaying();
            }
        }
    }

    /**
     * The manager's static slot must hold the playlist before SAVE is sent, because the intent
     * carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43826.PlaylistManager.action.SAVE", null, this, Radio43826_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43826_playlist.json");
        Radio43826_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Stores the first visible row and its top offset in this activity's own preferences, which
     * refreshListAdapter reads back. An empty list stores offset 0. The player state and current
     * index are stored too when a playlist exists.
     */
    private void savePlaybackPosition() {
        int listIndex = this.getListView().getFirstVisiblePosition();
        View firstView = this.getListView().getChildAt(0);
        int listTop = firstView == null ? 0 : firstView.getTop();
        SharedPreferences sharedPreferences = this.getPreferences(MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // ActivityTracker is told before the superclass finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share item is kept only while shareAvailable is set, and then gets a fresh share
        // intent and its own history file.
        if (this.shareAvailable) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider sp = (ShareActionProvider)item.getActionProvider();
                sp.setShareHistoryFileName("share_history.xml");
                Intent intent = this.createShareIntent();
                sp.setShareIntent(intent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        // The refresh item is kept only while needRefreshAction is set. A spinner requested
        // earlier is shown on it now.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshInProgress) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the views, listeners and theme, restores dialog and refresh state, then gets a
        // playlist. Nothing new starts if the manager is busy. An expandable playlist is loaded
        // from file; a plain one is built straight from the resource arrays.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        ViewStub controlsStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (controlsStub != null) {
            // The controls stub is inflated with the radio control layout. If inflation returns
            // nothing, the stub is hidden.
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(-1);
            View stubParent = controlsStub.inflate();
            if (stubParent == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)stubParent.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // A colour string that fails to parse leaves the default colour.
                        trackTitle.setTextColor(android.graphics.Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // keep the default text colour
                    }
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        Analytics.init(this);
        // The theme is resolved only once per instance.
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.configure(ab, false, themeHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, ab, this.themeId);
        }
        ListView lv = this.getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        this.registerForContextMenu(lv);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            BitmapLoader.loadScaledBitmap(this.backgroundImage, this.getResources(), R.drawable.radio43826_background_image);
        }
        View backgroundFrosting = this.findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(2134061875);
        }
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending lookup counts as restoring track info even if the dialog was not yet
            // showing.
            restoringTrackInfo = this.pendingTrackInfoItem != null ? true : this.showingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        // Cleared on every create, so refreshListAdapter auto-starts nothing unless pendingSync is
        // set again after this point.
        this.pendingSync = false;
        // When the manager is already loading or expanding, no second request is made and the
        // receiver picks up its result.
        if (!Radio43826_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio43826_track_types, R.array.Radio43826_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // A saved playlist up to 86,400,000 ms (24 hours) old is allowed normally. While
                // track info is shown or being restored, the max age is 0.
                long maxAge = !this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L;
                this.loadPlaylistFromFile(maxAge);
            } else {
                this.playlist = new PlaylistBuilder(this).setName("Radio43826/radio_playlist_303239_315366_43826").addTracks(this, R.array.Radio43826_track_files, R.array.Radio43826_track_titles, R.array.Radio43826_track_descriptions, R.array.Radio43826_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                // A non-expandable playlist is complete at once, so the list is filled here
                // without waiting for the manager.
                this.refreshListAdapter(lv);
            }
        } else {
            if (savedInstanceState == null) {
                // On a fresh start the expandability flags are computed here. After rotation they
                // came from the bundle.
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio43826_track_types, R.array.Radio43826_track_files);
            }
            if (Radio43826_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        this.setVolumeControlStream(3);
        ActivityTracker.onCreate(this);
        AppInitializer.init(this);
        WindowManager wm = (WindowManager)this.getSystemService("window");
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // The rotation at creation time is stored in displayRotation.
            this.displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Each entry's item id is the list position, which onContextItemSelected turns back into a
        // playlist index. Rows outside the playlist get no entries. Group ids: 6 is track info, 1
        // ringtone (only with telephony), 2 notification, 3 alarm, 4 share.
        int originalPosition = info.position + this.listOffset;
        if (this.playlist == null || !this.playlist.isValidIndex(originalPosition)) {
            return;
        }
        AudioItem audioItem = this.playlist.getItem(originalPosition);
        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.getTitle());
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (this.ringtoneAllowed && this.hasTelephony()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
        }
        if (this.notificationAllowed) {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (this.alarmAllowed) {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (this.shareAllowed) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Id 2 builds the track info dialog around a fresh trackInfoView. Id 0 comes from
        // DialogHelper, and 3 is the indeterminate progress shown while track info loads. Other
        // ids go to the superclass, and onPrepareDialog fills them in.
        switch (id) {
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(17039370, new OkClickListener(this)).setOnCancelListener(new CancelDismissListener2(this));
                dialog = builder.create();
                break;
            }
            case 0: {
                dialog = DialogHelper.createDialog(this);
                break;
            }
            case 3: {
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(this.getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new TrackInfoCancelListener4(this));
                dialog = progress;
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        // Cancels any track info task, drops the service reference, and detaches the background
        // drawables so the view no longer holds them.
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackInfoItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int originalPosition = this.listOffset + position;
        // Tapping a row plays it. A negative adjusted position is ignored.
        if (originalPosition >= 0) {
            this.playTrackAt(originalPosition);
            Analytics.trackEvent("Radio", "Play", "Radio43826");
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Stop and share act directly. Repeat items count as handled only when a playlist
            // exists. Unhandled items go to ActionBarHelper and then the superclass.
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved first, so refreshListAdapter can put the list back
                // after the expansion redraws it.
                this.savePlaybackPosition();
                this.expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio43826");
                Analytics.trackEvent("Radio", "Refresh", null);
                handled = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.goto_current_track: {
                if (this.playlist != null) {
                    AudioService service = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
        }
        if (handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is refilled from the trackInfo strings. Artist, album, year, shoutcast and
        // description each show their heading, line and text only when the value is non-empty;
        // otherwise all three are hidden.
        if (id == 2) {
            TextView detailText;
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty title shows the track_has_no_title string instead.
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                View artistLabel = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistUnderline = this.trackInfoView.findViewById(R.id.artist_line);
                detailText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.VISIBLE);
                    }
                    if (artistUnderline != null) {
                        artistUnderline.setVisibility(View.VISIBLE);
                    }
                    if (detailText != null) {
                        detailText.setText(this.trackInfoArtist);
                        detailText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.GONE);
                    }
                    if (artistUnderline != null) {
                        artistUnderline.setVisibility(View.GONE);
                    }
                    if (detailText != null) {
                        detailText.setVisibility(View.GONE);
                    }
                }
                View albumLabel = this.trackInfoView.findViewById(R.id.album_heading);
                View albumUnderline = this.trackInfoView.findViewById(R.id.album_line);
                detailText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumLabel != null) {
                        albumLabel.setVisibility(View.VISIBLE);
                    }
                    if (albumUnderline != null) {
                        albumUnderline.setVisibility(View.VISIBLE);
                    }
                    if (detailText != null) {
                        detailText.setText(this.trackInfoAlbum);
                        detailText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumLabel != null) {
                        albumLabel.setVisibility(View.GONE);
                    }
                    if (albumUnderline != null) {
                        albumUnderline.setVisibility(View.GONE);
                    }
                    if (detailText != null) {
                        detailText.setVisibility(View.GONE);
                    }
                }
                View yearLabel = this.trackInfoView.findViewById(R.id.year_heading);
                View yearUnderline = this.trackInfoView.findViewById(R.id.year_line);
                detailText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearLabel != null) {
                        yearLabel.setVisibility(View.VISIBLE);
                    }
                    if (yearUnderline != null) {
                        yearUnderline.setVisibility(View.VISIBLE);
                    }
                    if (detailText != null) {
                        detailText.setText(this.trackInfoYear);
                        detailText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearLabel != null) {
                        yearLabel.setVisibility(View.GONE);
                    }
                    if (yearUnderline != null) {
                        yearUnderline.setVisibility(View.GONE);
                    }
                    if (detailText != null) {
                        detailText.setVisibility(View.GONE);
                    }
                }
                View shoutcastLabel = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastUnderline = this.trackInfoView.findViewById(R.id.shoutcast_line);
                detailText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastLabel != null) {
                        shoutcastLabel.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastUnderline != null) {
                        shoutcastUnderline.setVisibility(View.VISIBLE);
                    }
                    if (detailText != null) {
                        detailText.setText(this.trackInfoShoutcast);
                        detailText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastLabel != null) {
                        shoutcastLabel.setVisibility(View.GONE);
                    }
                    if (shoutcastUnderline != null) {
                        shoutcastUnderline.setVisibility(View.GONE);
                    }
                    if (detailText != null) {
                        detailText.setVisibility(View.GONE);
                    }
                }
                View descriptionLabel = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionUnderline = this.trackInfoView.findViewById(R.id.description_line);
                detailText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionLabel != null) {
                        descriptionLabel.setVisibility(View.VISIBLE);
                    }
                    if (descriptionUnderline != null) {
                        descriptionUnderline.setVisibility(View.VISIBLE);
                    }
                    if (detailText != null) {
                        detailText.setText(this.trackInfoDescription);
                        detailText.setVisibility(View.VISIBLE);
                        ScrollView sv = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // The scroll task is posted to run after this pass instead of running
                            // now.
                            sv.post(new ScrollToBottomTask(this, sv));
                        }
                    }
                } else {
                    if (descriptionLabel != null) {
                        descriptionLabel.setVisibility(View.GONE);
                    }
                    if (descriptionUnderline != null) {
                        descriptionUnderline.setVisibility(View.GONE);
                    }
                    if (detailText != null) {
                        detailText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the lookup. Live streams use RemoteInfoTask on the URI, bundled
            // assets use AssetInfoTask on an opened asset descriptor, and other items use
            // TrackInfoLoader on the URI. The task is kept in trackInfoTask so onDestroy can
            // cancel it.
            if (this.pendingTrackInfoItem != null) {
                boolean fromUrl = this.pendingTrackInfoItem.getTrackType().isLiveStream();
                if (fromUrl) {
                    AudioItem item2 = this.pendingTrackInfoItem;
                    this.pendingTrackInfoItem = item2;
                    AltTrackInfoCallback callback = new AltTrackInfoCallback(this, item2);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    this.trackInfoTask = task;
                    task.execute(new String[]{item2.getUri()});
                } else {
                    AudioItem item = this.pendingTrackInfoItem;
                    this.pendingTrackInfoItem = item;
                    TrackInfoCallback5 callback = new TrackInfoCallback5(this, item);
                    boolean bundled = this.pendingTrackInfoItem.isAsset();
                    if (bundled) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        this.trackInfoTask = task;
                        try {
                            String url = item.getUri();
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            // The asset path is the playlist folder plus the URI, so folder
                            // "radio" and URI "a.mp3" give "radio/a.mp3". An empty or missing
                            // folder uses the URI as it is.
                            if (folder != null && !"".equals(folder)) {
                                url = folder + "/" + url;
                            }
                            AssetFileDescriptor afd = this.getAssets().openFd(url);
                            task.execute(new AssetFileDescriptor[]{afd});
                        }
                        catch (IOException e) {
                            // If the asset cannot be opened, the task and pending item are dropped
                            // and the error is reported by a task posted on the UI handler.
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingTrackInfoItem = null;
                            if (this.uiHandler != null) {
                                this.uiHandler.post(new TrackInfoErrorTask2(this, item));
                            }
                        }
                    } else {
                        TrackInfoLoader task = new TrackInfoLoader(callback);
                        this.trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // Without a pending item the lookup cannot start, so a failure toast is posted and
                // the error is sent to analytics.
                if (this.uiHandler != null) {
                    this.uiHandler.post(new TrackInfoFailureToast(this));
                }
                Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogHelper.prepareDialog(dialog);
        }
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The list scroll position is saved on every pause. configChanging, which
        // onRetainNonConfigurationInstance sets, is reset here.
        this.savePlaybackPosition();
        this.configChanging = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        boolean playlistLoadNeeded = false;
        // Only expandable playlists react. A stored EXPANDED status runs the expansion again, and
        // SAVED reloads the file with a 24-hour max age; other statuses do nothing.
        if (this.playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio43826_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                playlistLoadNeeded = true;
            }
        }
        if (playlistLoadNeeded) {
            this.loadPlaylistFromFile(86400000L);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restored scroll state is applied once and cleared, so later resumes keep the current
        // scroll.
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress. onPause clears the flag.
        this.configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held in listState until onResume applies it.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here are read back in onCreate and onRestoreInstanceState. The info
        // dialog's scroll offset is captured only while the dialog is showing.
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", (Parcelable)this.pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View sv = this.trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        // Binds to AudioService unless already bound or requested, registers each of the three
        // receivers if it is not registered yet, then refreshes the now-playing display. onStop
        // undoes each of these steps.
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateTheme(this.getSupportActionBar(), this.themeId);
        // The player type preference is read again on every start.
        this.streamType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev315366.app303239.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.playerConnection, 1);
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio43826$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Radio43826$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, filter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.Radio43826.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303239.Radio43826.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303239.Radio43826.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303239.Radio43826.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303239.Radio43826.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Radio43826$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, filter);
            }
        }
        this.updateNowPlaying();
        Analytics.startSession(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves an expandable playlist unless the manager is already saving or expanding. It then
        // cancels loadTask, unbinds, unregisters the receivers and clears the cached views so they
        // are looked up again on the next start.
        if (this.playlistExpandable && !Radio43826_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        if (this.serviceBound) {
            this.unbindService(this.playerConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        ActivityTracker.onStop(this);
        Analytics.endSession(this);
    }

    private Intent createShareIntent() {
        // Prefers the service's now-playing text plus a shareable URI, then the playlist's current
        // item through describeTrack. It falls back to a listening_to text with the station title
        // when neither gave any text. The no_track text is never shared as a title.
        String description = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                description = this.getString(R.string.listening_to, new Object[]{nowPlaying});
            }
            AudioItem audioItem = this.audioService.getCurrentItem();
            if (audioItem != null && audioItem.hasShareableUri()) {
                if (description.length() > 0) {
                    description = description + " ";
                }
                description = description + audioItem.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            description = this.describeTrack(this.playlist.getCurrentItem());
        }
        if (description.length() == 0) {
            String station = ActionBarHelper.getTitle(this, this.themeId);
            description = this.getString(R.string.listening_to, new Object[]{station});
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", description);
        return intent;
    }

    private void showRefreshProgress() {
        // When the refresh menu item does not exist yet, the request is kept in refreshInProgress.
        // onCreateOptionsMenu and the saved state pick it up from there.
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshInProgress = false;
        } else {
            this.refreshInProgress = true;
        }
    }

    final void hideRefreshProgress() {
        // Always clears the pending flag, even when there is no menu item.
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.refreshInProgress = false;
    }

    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            // Creates the adapter on first use and afterwards only swaps its playlist. It then
            // restores the scroll position saved by savePlaybackPosition, defaulting to the top
            // row.
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio43826));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            SharedPreferences sp = this.getPreferences(MODE_PRIVATE);
            if (sp != null) {
                int index = sp.getInt("listIndex", 0);
                int top = sp.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(index, top);
            }
            // With pendingSync set, track 0 starts when the service is idle or stopped on
            // another playlist. The flag is then cleared so this happens only once.
            if (this.pendingSync && this.playlist != null && this.audioService != null) {
                boolean isPlaylistBeingPlayed = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isIdle() || this.audioService.isStopped() && !isPlaylistBeingPlayed) {
                    this.playTrackAt(0);
                }
                this.pendingSync = false;
            }
        }
    }

}
