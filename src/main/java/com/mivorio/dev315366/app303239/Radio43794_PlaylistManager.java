/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome by broadcast. LOAD reads a stored playlist through PlaylistStore, keeps
 * it only if it is recent enough, and publishes it as the process-wide current playlist. EXPAND
 * builds a new playlist from that current one plus tracks from string-array resources, and can
 * save it afterwards. Every step records a PlaylistStatus in a field and in private
 * SharedPreferences, which other components poll through the static readStatus helpers. CANCEL
 * acts at once on the main thread by flagging the instance and cancelling the active store or
 * builder.
 */
package com.mivorio.dev315366.app303239;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio43794_PlaylistManager extends IntentService {
    /**
     * Actions a caller sets on the start intent: LOAD needs EXTRA_FILENAME and optionally
     * EXTRA_MAX_AGE_MILLISECS, EXPAND needs the four *_RES_ID extras, and SAVE needs
     * EXTRA_FILENAME.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev315366.app303239.Radio43794.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.mivorio.dev315366.app303239.Radio43794.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.mivorio.dev315366.app303239.Radio43794.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.mivorio.dev315366.app303239.Radio43794.PlaylistManager.action.CANCEL";

    /**
     * Broadcasts are sent with CATEGORY_DEFAULT; ERROR and NOT_LOADED carry the status name in
     * EXTRA_STATUS, while LOADED and EXPANDED are sent only after the new playlist has been made
     * current.
     */
    public static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303239.Radio43794.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303239.Radio43794.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303239.Radio43794.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303239.Radio43794.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303239.Radio43794.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * SharedPreferences file and key holding the last status name; the value outlives the service
     * instance, so readStatus still returns the last recorded state after the service stops.
     */
    private static final String STATUS_PREF_NAME = "com.mivorio.dev315366.app303239.Radio43794.PlaylistManager";
    private static final String STATUS_PREF = "STATUS";
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread; cancelled is an instance field, so it starts false again for each
     * new service instance.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status passed to updateStatus; the broadcast helpers read it, so
     * a status must be set before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Store and builder of the operation in progress, kept so the main thread can cancel them;
     * each new load, save or expansion replaces the previous reference.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistBuilder expander;


    public Radio43794_PlaylistManager() {
        super("Radio43794_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the store is not marked cancelled on destroy, so a running save
        // is left to finish; a pending or running load or expansion is cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()))
                playlistStore.state = CancelState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // CANCEL is handled here rather than in onHandleIntent because the worker takes
            // intents one at a time and would reach this one only after the current operation
            // ended; setting the flag and cancelling here lets the running operation see it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();

            }
        }
        // The cancel intent is still handed to the superclass and queued; onHandleIntent ignores
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is recorded first so isLoadingOrExpanding reports the work while it
                // runs.
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default maximum age is 1000*60*60*24 = 86,400,000 ms, one day; zero or below
                // disables the age check in loadPlaylist.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation takes precedence over a result: if the flag or either worker
                    // object is cancelled, CANCELLED_LOADING is reported even when a playlist was
                    // read.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        playlistLoaded(filename, playlist);
                    } else {
                        // A null playlist here means loadPlaylist left STALE, NOT_FOUND or
                        // ERROR_LOADING, or LOADING if the store reported failure, and that status
                        // travels in the NOT_LOADED broadcast.
                        playlistNotLoaded(filename, playlist);
                    }
                } else {
                    // A null or empty filename is rejected without touching storage.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Expansion starts from the static current playlist, which successful loads and
                // expansions set; without one the request fails with an error broadcast carrying
                // no filename or id.
                Playlist basePlaylist = Radio43794_PlaylistManager.getCurrentPlaylist();
                if (basePlaylist != null) {
                    final String basePlaylistId = basePlaylist.getId();
                    // Missing resource id extras default to 0, which names no resource, so callers
                    // must supply all four arrays.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // The save flag is read whenever the filename is not the empty string; a null
                    // filename still reads it, and savePlaylist then rejects that name with
                    // ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // A cancel that arrived before the build ends the request here, before any
                    // builder is created.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.getId());
                        return;
                    } else if (basePlaylist != null) {
                        Resources r = getResources();
                        if (r != null) {
                            expander = new PlaylistBuilder(basePlaylist.getId(), basePlaylist.getName());
                            if (expander != null) {
                                String[] files = r.getStringArray(filesResId);
                                String[] titles = r.getStringArray(titlesResId);
                                String[] descriptions = r.getStringArray(descriptionsResId);
                                String[] trackTypes = r.getStringArray(trackTypesResId);
                                // The result keeps the base playlist's id, name, description,
                                // image URL and existing tracks, then appends tracks from the four
                                // arrays, which addTracks receives side by side.
                                playlist = expander
                                        .setDescription(basePlaylist.getDescription())
                                        .setImageUrl(basePlaylist.getImageUrl())
                                        .setTracks(basePlaylist.getTracks())
                                        .addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // The builder can be cancelled from the main thread during build(); then the
                    // result is dropped and CANCELLED_EXPANDING is reported.
                    if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    } else if (playlist != null) {
                        // EXPANDED is recorded and broadcast before any save, so listeners get the
                        // expansion even if the save fails; savePlaylist then moves the status to
                        // SAVING and on to SAVED or ERROR_SAVING.
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            broadcastPlaylistExpanded(playlist);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set before the write begins so onDestroy leaves the store alone during
                // it.
                updateStatus(PlaylistStatus.SAVING);
                savePlaylist(Radio43794_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Process-wide current playlist shared by all callers in the package; the broadcast helpers
     * set it before announcing LOADED or EXPANDED.
     */
    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. The stored text must be an exact
     * PlaylistStatus constant name, since valueOf throws IllegalArgumentException otherwise;
     * updateStatus writes name() values.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(STATUS_PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_PREF)) {
            String statusString = prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name());
            playlistStatus = PlaylistStatus.valueOf(statusString);
        }
        return playlistStatus;
    }

    /**
     * These checks answer from the persisted status, so any component with a context can call them
     * without a reference to the service instance.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Loads through a fresh PlaylistStore and returns the playlist only when it is fresh;
     * otherwise it returns null and leaves the reason in the status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The clock is read before the load, so the age is measured from the moment
                // loading began.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    long playlistAge = now - playlistStore.timestamp;
                    // Age is now minus the stored timestamp. Example: now 10,000 and timestamp
                    // 4,000 give age 6,000, which is FRESH with a maximum of 8,000 and STALE with
                    // 5,000. A future timestamp gives a negative age and counts as STALE unless
                    // maxAgeMillis <= 0 disables the check.
                    if ((maxAgeMillis <= 0l) || ((playlistAge >= 0) && (playlistAge <= maxAgeMillis))) {
                        // The playlist is parsed only after the age test passes; a stale file is
                        // not read into a Playlist.
                        playlist = playlistStore.readPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    } else {
                        updateStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException must stay caught before IOException, its superclass, so a
                // missing file reports NOT_FOUND instead of ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING plus an
     * error broadcast; SAVED is broadcast only after save returns normally.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean playlistSaved = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);
            // Replacing the stored reference lets a CANCEL during the write reach this store.
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    playlistSaved = true;
                    updateStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        if (!playlistSaved) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Routes a non-null playlist to LOADED and null to NOT_LOADED.
     */
    private void playlistLoaded(final String filename, Playlist playlist) {
        if (playlist != null) {
            broadcastPlaylistLoaded(filename, playlist);
        } else {
            broadcastPlaylistNotLoaded(filename, playlist);
        }
    }

    private void playlistNotLoaded(final String filename, Playlist playlist) {
        broadcastPlaylistNotLoaded(filename, playlist);
    }

    /**
     * Sets the field, then persists the name with commit(), which writes synchronously, so
     * readStatus called afterwards sees the new value.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(STATUS_PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor;
            editor = prefs.edit();
            if (editor != null) {
                editor.putString(STATUS_PREF, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS comes from the status field, so callers set the failing status first; filename
     * and playlist id are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent i;
        i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(i);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent i;
        i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(i);
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        Intent i;
        i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_LOADED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The playlist is made current before sending, because the intent carries only the
        // filename and receivers fetch the playlist through getCurrentPlaylist.
        Radio43794_PlaylistManager.setCurrentPlaylist(playlist);
        i.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(i);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent i;
        i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_EXPANDED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the playlist id travels in the intent; receivers read the expanded playlist from
        // getCurrentPlaylist, which is why it is set first.
        Radio43794_PlaylistManager.setCurrentPlaylist(playlist);
        i.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
        sendBroadcast(i);
    }

    private void broadcastPlaylistNotLoaded(String filename, Playlist playlist) {
        Intent i;
        i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // EXTRA_STATUS tells receivers why loading produced no playlist.
        i.putExtra(EXTRA_STATUS, status.name());
        i.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(i);
    }


    /**
     * Static, so it outlives any one service instance and is shared by every run in the same
     * process.
     */
    private static Playlist currentPlaylist;
}
