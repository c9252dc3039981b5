/*
 * Handles playlist loading, expansion and saving on an IntentService worker thread and announces
 * each result by broadcast. Loading reads a file via PlaylistStore and refuses it when older than
 * a maximum age; expansion turns the shared current playlist plus four string-array resources into
 * a full playlist via PlaylistBuilder; saving writes the current playlist out. A successful load
 * or expand puts its result into the static currentPlaylist before broadcasting, which is why
 * expand and save need a prior load. Each status change is written to private SharedPreferences so
 * static queries can read it, and cancel intents set flags in onStartCommand that the worker
 * checks between steps.
 */
package com.mivorio.dev315366.app303239;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio43820_PlaylistManager extends IntentService {
    /**
     * Static, so every instance and outside caller share it; set by a successful load or expand
     * and used as the input of expand and save.
     */
    private static Playlist currentPlaylist;
    /**
     * Current status of this instance, also persisted; its name fills the STATUS extra of error
     * and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The store used by the latest load or save; each replaces it, so cancellation only ever
     * reaches the newest store. Volatile since the worker writes it and the main thread reads it.
     */
    private volatile PlaylistStore fileStore;
    /**
     * Raised by a cancel intent on the main thread and polled by the worker; it is never reset
     * here, so it holds for the remainder of this instance.
     */
    private volatile boolean cancelled;
    /**
     * Expansion builder, held in a field so a cancel on the main thread can call into it.
     */
    private volatile PlaylistBuilder expander;

    /**
     * Broadcast actions for receivers; every broadcast built here carries CATEGORY_DEFAULT.
     */
    static final String BROADCAST_EXPANDED = "com.mivorio.dev315366.app303239.Radio43820.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_LOADED = "com.mivorio.dev315366.app303239.Radio43820.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_NOT_LOADED = "com.mivorio.dev315366.app303239.Radio43820.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_SAVED = "com.mivorio.dev315366.app303239.Radio43820.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303239.Radio43820.PlaylistManager.broadcast.ERROR";

    /**
     * Request actions; load, expand and save are processed in onHandleIntent, cancel in
     * onStartCommand.
     */
    static final String ACTION_LOAD_PLAYLIST = "com.mivorio.dev315366.app303239.Radio43820.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND_PLAYLIST = "com.mivorio.dev315366.app303239.Radio43820.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE_PLAYLIST = "com.mivorio.dev315366.app303239.Radio43820.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL_PLAYLIST = "com.mivorio.dev315366.app303239.Radio43820.PlaylistManager.action.CANCEL";

    /**
     * Doubles as the private preferences file name used by both getStatus and setStatus.
     */
    private static final String TAG = "com.mivorio.dev315366.app303239.Radio43820.PlaylistManager";
    private static final String TAG_STATUS = "STATUS";

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Null comes back when the store reports cancelled or failed (status untouched), the file is
     * stale or missing, or reading fails; the recorded status tells the caller which.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        fileStore = new PlaylistStore();
        Playlist playlist = null;
        if (fileStore != null) {
            try {
                // Taken before the load, so the age counts from the start of loading.
                final long now = System.currentTimeMillis();
                fileStore.load(this, filename);
                if (fileStore.isCancelled() || fileStore.isFailed()) {
                    // Stop loading.
                } else {
                    long age = now - fileStore.timestamp;
                    // A limit of 0 or less disables the check; a timestamp later than now
                    // (negative age) is also stale. With the default 86,400,000: age 90,000,000
                    // gives STALE and null; age 3,600,000 is read and marked FRESH.
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // FRESH follows only a successful readPlaylist; if it throws IOException
                        // the catch records ERROR_LOADING.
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
     * Reads what any instance's setStatus persisted, so components with a ContextWrapper can poll;
     * UNKNOWN if never written, and valueOf throws IllegalArgumentException for text that is not a
     * constant name.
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
     * Whatever is stored here becomes the input of the next expand or save.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        Radio43820_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Rejects a null playlist or a null or empty name with ERROR_SAVING and an error broadcast;
     * otherwise a successful write sends BROADCAST_SAVED with the name, and an IOException sends
     * an error with ERROR_SAVING.
     */
    private void savePlaylist(final Playlist playlist, final String outputFileName) {
        if (playlist == null || outputFileName == null || "".equals(outputFileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(outputFileName, null);
        } else {
            // Set before the store exists so onDestroy, seeing SAVING, leaves this store running.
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
     * Field first, then preferences; commit is synchronous, so getStatus returns the new value as
     * soon as this method ends.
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
     * Copies the status field into the STATUS extra, so the failure status must be set before
     * calling; file name and id are added only when non-null.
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
     * These read the persisted status rather than the field, so they report the last value written
     * by any instance, even a finished one; a stored SAVED makes each of the three false.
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

    public Radio43820_PlaylistManager() {
        // IntentService names its worker thread after this.
        super("Radio43820_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store that is saving is not cancelled on destroy; a pending or running load store is
        // set to CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null) {
                if (fileStore.isPending()) {
                    fileStore.state = CancelState.CANCELLED;
                } else if (fileStore.isRunning()) {
                    fileStore.state = CancelState.CANCELLED;
                }
            }
        }
        // The builder is cancelled in either the pending or the running state.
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
        // Executes on the worker thread, one queued intent at a time, so load, expand and save run
        // strictly in order; the cancel flags alone change concurrently from the main thread.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME");
                // One day in milliseconds unless the caller passes a value; 0 or less accepts any
                // age.
                final long maxAgeMillisecs =
                        intent.getLongExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                86400000L);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation comes before the null test, since a cancelled load also yields
                    // null; it therefore reports CANCELLED_LOADING via the error broadcast.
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
                    // Taken when the file name is missing or empty.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                boolean saveAfterExpanding = false;
                // Works from the shared playlist set by an earlier load; when it is null the
                // request ends in ERROR_EXPANDING with no id.
                final Playlist compressedPlaylist = currentPlaylist;
                String playlistId = null;
                Playlist expandedPlaylist = null;
                if (compressedPlaylist != null) {
                    playlistId = compressedPlaylist.getId();
                    // Absent extras give id 0; getStringArray throws Resources.NotFoundException
                    // for any id that is not a string-array resource, including 0.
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
                    // A null name passes this test too, so the flag is read and the later save
                    // fails with ERROR_SAVING.
                    if (!"".equals(outputFileName)) {
                        saveAfterExpanding =
                                intent.getBooleanExtra(
                                        "com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    // Handles a cancel that came before the builder was created by returning
                    // without building.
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
                                // Description and image URL come from the compressed playlist,
                                // tracks from the four arrays.
                                expandedPlaylist =
                                        expander.setDescription(compressedPlaylist.getDescription())
                                                .setImageUrl(compressedPlaylist.getImageUrl())
                                                .addTracks(fileNames, titles, descriptions, trackTypes)
                                                .build();
                            }
                        }
                    }
                    // A cancel can arrive during the build, so this is tested before success and
                    // discards any result.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // The expanded broadcast, which also replaces currentPlaylist, goes out
                        // before the optional save; a failed save then ends in ERROR_SAVING.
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
                // Saves currentPlaylist as it stands now; a null one is rejected by savePlaylist.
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
     * Publishes the playlist before sending, so receivers calling getCurrentPlaylist see it; null
     * sends nothing.
     */
    private void broadcastPlaylistLoaded(final Playlist playlist, final String fileName) {
        if (playlist != null) {
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(Radio43820_PlaylistManager.BROADCAST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            Radio43820_PlaylistManager.setCurrentPlaylist(playlist);

            broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", fileName);
            sendBroadcast(broadcastIntent);
         }
    }

    /**
     * Publishes then sends, carrying only the playlist id.
     */
    private void broadcastPlaylistExpanded(final Playlist playlist) {
        if (playlist != null) {
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            Radio43820_PlaylistManager.setCurrentPlaylist(playlist);
            broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Called on the main thread as each intent arrives, ahead of the queue, so cancel reaches
     * running work. Flags are set before stopSelf; super still queues the intent, which
     * onHandleIntent then ignores.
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
