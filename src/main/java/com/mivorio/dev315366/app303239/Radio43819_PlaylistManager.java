/*
 * Loads, expands and saves playlists on the IntentService worker thread and reports each outcome
 * through broadcasts. A load reads a file through PlaylistStore and rejects it when older than a
 * maximum age. An expand builds a full playlist from the shared current playlist plus four
 * string-array resources through PlaylistBuilder, and a save writes the current playlist to a
 * file. A successful load or expand stores its result in the static currentPlaylist before
 * broadcasting, so a load must come before an expand or save. Every status change is persisted to
 * private SharedPreferences for the static queries, and cancel requests set flags from
 * onStartCommand that the worker checks between steps.
 */
package com.mivorio.dev315366.app303239;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio43819_PlaylistManager extends IntentService {
    /**
     * Shared by every instance and by outside callers through the static accessors; written by a
     * successful load or expand, read as input by expand and save.
     */
    private static Playlist currentPlaylist;
    /**
     * Latest status of this instance, kept alongside the persisted copy; broadcastError and the
     * not-loaded broadcast copy its name into the STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Store of the most recent load or save; each one replaces it, so cancellation from
     * onStartCommand or onDestroy reaches only that latest store. Volatile because the worker
     * writes it and the main thread reads it.
     */
    private volatile PlaylistStore fileStore;
    /**
     * Set on the main thread by a cancel intent and read by the worker; nothing in this class
     * clears it, so it stays true for the rest of this instance.
     */
    private volatile boolean cancelled;
    /**
     * Builder of the expansion in progress, kept in a field so a cancel arriving on the main
     * thread can reach it.
     */
    private volatile PlaylistBuilder expander;

    /**
     * Broadcast actions sent to receivers; each broadcast built here adds CATEGORY_DEFAULT.
     */
    static final String BROADCAST_EXPANDED = "com.mivorio.dev315366.app303239.Radio43819.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_LOADED = "com.mivorio.dev315366.app303239.Radio43819.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_NOT_LOADED = "com.mivorio.dev315366.app303239.Radio43819.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_SAVED = "com.mivorio.dev315366.app303239.Radio43819.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303239.Radio43819.PlaylistManager.broadcast.ERROR";

    /**
     * Request actions: load, expand and save run in onHandleIntent, while cancel takes effect in
     * onStartCommand.
     */
    static final String ACTION_LOAD_PLAYLIST = "com.mivorio.dev315366.app303239.Radio43819.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND_PLAYLIST = "com.mivorio.dev315366.app303239.Radio43819.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE_PLAYLIST = "com.mivorio.dev315366.app303239.Radio43819.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL_PLAYLIST = "com.mivorio.dev315366.app303239.Radio43819.PlaylistManager.action.CANCEL";

    /**
     * Also the name of the private preferences file holding the status, shared by getStatus and
     * setStatus.
     */
    private static final String TAG = "com.mivorio.dev315366.app303239.Radio43819.PlaylistManager";
    private static final String TAG_STATUS = "STATUS";

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null when the store reports cancelled or failed (status left as the caller set it),
     * when the file is stale or missing, or on a read error; the status recorded tells these apart
     * for the caller.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        fileStore = new PlaylistStore();
        Playlist playlist = null;
        if (fileStore != null) {
            try {
                // The clock is read before loading, so age is measured from when loading began.
                final long now = System.currentTimeMillis();
                fileStore.load(this, filename);
                if (fileStore.isCancelled() || fileStore.isFailed()) {
                    // Stop loading.
                } else {
                    long age = now - fileStore.timestamp;
                    // A non-positive limit turns the check off, and a negative age (timestamp
                    // later than now) counts as stale. With the one-day limit 86,400,000: a
                    // timestamp 90,000,000 ms old is STALE and null is returned; one 3,600,000 ms
                    // old is read and marked FRESH.
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // FRESH is recorded only after readPlaylist returns; an IOException from
                        // it lands in the catch below as ERROR_LOADING.
                        playlist = fileStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status persisted by setStatus of any instance, so any component holding a
     * ContextWrapper can poll progress. Gives UNKNOWN when nothing was ever written; valueOf
     * throws IllegalArgumentException if the stored text is not a constant name.
     */
    static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences settings =
                contextWrapper.getSharedPreferences(TAG, MODE_PRIVATE);
        if (settings != null && settings.contains(TAG_STATUS)) {
            final String statusStr = settings.getString(TAG_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusStr);
        }
        return status;
    }

    /**
     * The next expand or save request works on whatever is stored here.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        Radio43819_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty name gives ERROR_SAVING plus an error broadcast carrying
     * the name, which may be null. Otherwise success sends BROADCAST_SAVED with the file name, and
     * an IOException gives ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String outputFileName) {
        if (playlist == null || outputFileName == null || "".equals(outputFileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(outputFileName, null);
        } else {
            // SAVING is set before the store is created; onDestroy reads it to leave this store
            // uncancelled.
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistStore(playlist);
            if (fileStore != null) {
                try {
                    fileStore.save(this, outputFileName);
                    setStatus(PlaylistStatus.SAVED);
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", outputFileName);
                    sendBroadcast(broadcastIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(outputFileName, null);
                }
            }
        }
    }

    /**
     * Updates the field first, then the preferences; commit writes synchronously, so getStatus
     * sees the new value once this returns.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        final SharedPreferences settings =
                getSharedPreferences(TAG, MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(TAG_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is read from the field, so callers set the failure status first; file name
     * and playlist id extras are added only when non-null.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * These checks read the persisted status, not the field, so they reflect the last status
     * written by any instance, even a finished one; after a save, SAVED makes all three return
     * false.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Radio43819_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio43819_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While a save is under way the store is left alone, so destroying the service does not
        // mark that save cancelled; a pending or running load gets CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null) {
                if (fileStore.isPending()) {
                    fileStore.state = CancelState.CANCELLED;
                } else if (fileStore.isRunning()) {
                    fileStore.state = CancelState.CANCELLED;
                }
            }
        }
        // Cancelled whether it is still pending or already running.
        if (expander != null) {
            if (expander.isPending()) {
                expander.cancel();
            } else if (expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time in arrival order, so load,
        // expand and save never overlap here; only the cancel flags change concurrently, from the
        // main thread.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME");
                // Defaults to one day in milliseconds; passing 0 or less accepts a file of any
                // age.
                final long maxAgeMillisecs =
                        intent.getLongExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                86400000L);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Checked before the null result because a cancelled load also returns null;
                    // this way it reports CANCELLED_LOADING through the error broadcast instead of
                    // a not-loaded broadcast.
                    if (cancelled || (fileStore != null && fileStore.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        Intent broadcastIntent = new Intent();
                         broadcastIntent.setAction(BROADCAST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    } else {
                        broadcastPlaylistLoaded(playlist, filename);
                    }
                } else {
                    // Reached for a missing or empty file name.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                boolean saveAfterExpanding = false;
                // Expansion starts from the shared playlist, which an earlier load must have set;
                // without it the result is ERROR_EXPANDING with no id.
                final Playlist compressedPlaylist = currentPlaylist;
                String playlistId = null;
                Playlist expandedPlaylist = null;
                if (compressedPlaylist != null) {
                    playlistId = compressedPlaylist.getId();
                    // Each id is 0 when its extra is absent; getStringArray throws
                    // Resources.NotFoundException for any id that is not a string-array resource,
                    // 0 included.
                    final int filesResId =
                            intent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId =
                            intent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId =
                            intent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId =
                            intent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String outputFileName =
                            intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME");
                    // A null name passes this test, so the save flag is still read; savePlaylist
                    // then rejects the null name with ERROR_SAVING after expansion has succeeded.
                    if (!"".equals(outputFileName)) {
                        saveAfterExpanding =
                                intent.getBooleanExtra(
                                        "com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    // Catches a cancel that arrived before the builder existed and returns without
                    // building.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, compressedPlaylist.getId());
                        return;
                    } else if (compressedPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistBuilder(compressedPlaylist.getId(),
                                    compressedPlaylist.getName());
                            if (expander != null) {
                                final String[] fileNames = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions =
                                        resources.getStringArray(descriptionsResId);
                                final String[] trackTypes =
                                        resources.getStringArray(trackTypesResId);
                                // Description and image URL are copied from the compressed
                                // playlist; tracks come from the four resource arrays.
                                expandedPlaylist =
                                        expander.setDescription(compressedPlaylist.getDescription())
                                                .setImageUrl(compressedPlaylist.getImageUrl())
                                                .addTracks(fileNames, titles, descriptions, trackTypes)
                                                .build();
                            }
                        }
                    }
                    // Checked first because a cancel from the main thread can land during the
                    // build; any built result is then discarded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // EXPANDED is broadcast, and currentPlaylist replaced, before the optional
                        // save, so a failing save still leaves the expanded broadcast sent and
                        // ends in ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        broadcastPlaylistExpanded(expandedPlaylist);
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, outputFileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // Saves whatever currentPlaylist holds at this moment; savePlaylist rejects null.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME");
                final Playlist playlist = currentPlaylist;
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL_PLAYLIST.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Stores the playlist before sending, so a receiver calling getCurrentPlaylist sees this one;
     * a null playlist sends nothing.
     */
    private void broadcastPlaylistLoaded(final Playlist playlist, final String fileName) {
        if (playlist != null) {
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(Radio43819_PlaylistManager.BROADCAST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            Radio43819_PlaylistManager.setCurrentPlaylist(playlist);

            broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", fileName);
            sendBroadcast(broadcastIntent);
         }
    }

    /**
     * Same order as the loaded broadcast; the extra carries only the playlist id.
     */
    private void broadcastPlaylistExpanded(final Playlist playlist) {
        if (playlist != null) {
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            Radio43819_PlaylistManager.setCurrentPlaylist(playlist);
            broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Runs on the main thread when the intent arrives, before it is queued, so a cancel reaches
     * work the worker is busy with. Flags are set before stopSelf; the intent still goes to super,
     * which queues it, and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL_PLAYLIST.equals(action)) {
                cancelled = true;
                // Cancel loading.
                if (fileStore != null) {
                    fileStore.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
