/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome with a broadcast. A load reads a cached playlist through PlaylistStore
 * and keeps it only if its timestamp is within a maximum age. An expand takes the shared static
 * playlist, adds tracks from four resource string arrays through PlaylistBuilder, and can then
 * save the result. A save writes the shared playlist to a file. Progress is kept both in the
 * volatile status field and in private SharedPreferences, so the static isLoading, isExpanding and
 * isSaving helpers can read it without an instance. A cancel request is caught in onStartCommand
 * on the main thread, where it sets a flag and cancels the current store or builder before the
 * queued intent reaches onHandleIntent.
 */
package com.mivorio.dev315366.app303239;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio43813_PlaylistManager extends IntentService {

    /**
     * Prefix for TAG.
     */
    private static final String PACKAGE = "com.mivorio.dev315366.app303239.Radio43813";

    /**
     * Names the private SharedPreferences file that holds the status; setStatus writes it and
     * getStatus reads it, so both rely on this one name.
     */
    private static final String TAG = PACKAGE + ".PlaylistManager";

    // IntentService can perform, e.g. ACTION_LOAD, ACTION_SAVE, ACTION_EXPAND, ACTION_CANCEL

    private static final String ACTION_LOAD =
            "com.mivorio.dev315366.app303239.Radio43813.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE =
            "com.mivorio.dev315366.app303239.Radio43813.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND =
            "com.mivorio.dev315366.app303239.Radio43813.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL =
            "com.mivorio.dev315366.app303239.Radio43813.PlaylistManager.action.CANCEL";

    // Broadcasts
    private static final String ACTION_PLAYLIST_LOADED_BROADCAST =
            "com.mivorio.dev315366.app303239.Radio43813.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent when a load ends with no playlist and no cancel, carrying the status at that point, for
     * example NOT_FOUND, STALE or ERROR_LOADING.
     */
    private static final String ACTION_PLAYLIST_NOT_LOADED_BROADCAST =
            "com.mivorio.dev315366.app303239.Radio43813.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED_BROADCAST =
            "com.mivorio.dev315366.app303239.Radio43813.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED_BROADCAST =
            "com.mivorio.dev315366.app303239.Radio43813.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Used for cancellation and for every failure; broadcastError always adds the status and adds
     * the filename or playlist id only when it has one.
     */
    private static final String ACTION_PLAYLIST_ERROR_BROADCAST =
            "com.mivorio.dev315366.app303239.Radio43813.PlaylistManager.broadcast.ERROR";

    // Parameters
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24*60*60*1000; // 24 hours in milliseconds

    //////////////////// extras used with all actions //////////////////////////////////////

    private static final String EXTRA_FILENAME =
            "com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME";
    /**
     * Only written onto outgoing broadcasts here, never read from an incoming intent.
     */
    private static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev315366.app303239.PlaylistManager.extra.PLAYLIST_ID";

    /////////////////// extras used with ACTION_EXPAND /////////////////////////////////////

    private static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID";
    /**
     * Resource id of a string array, like the other three _RES_ID extras; a missing extra reads as
     * 0.
     */
    private static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * When true, the expanded playlist is also written to the file named by EXTRA_FILENAME.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Read only by ACTION_LOAD; a value of zero or less turns the age check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Carries PlaylistStatus.name() on the not-loaded and error broadcasts.
     */
    private static final String EXTRA_STATUS =
            "com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS";

    // other keys
    private static final String KEY_STATUS = "STATUS";

    // playlist management
    private static Playlist playlist;
    /**
     * Held in a field so onStartCommand and onDestroy, which run on the main thread, can cancel
     * the expansion the worker thread is building.
     */
    private volatile PlaylistBuilder expander;
    // state info
    private volatile PlaylistStore store;
    /**
     * Set by a cancel request and never cleared while this instance lives, so every later load or
     * expand on it reports cancellation; saves do not check it.
     */
    private volatile boolean cancelled;
    /**
     * Last status set on this instance; the static helpers read the persisted copy instead.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Helper methods

    static Playlist getPlaylist() {
        // One playlist for the whole process: a successful load or expand replaces it, and expand
        // and save read it.
        return playlist;
    }

    /**
     * Lets other code supply the playlist that a later expand or save will use.
     */
    static void setPlaylist(Playlist playlist) {
        Radio43813_PlaylistManager.playlist = playlist;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; valueOf throws IllegalArgumentException
     * if the stored text is not a PlaylistStatus constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus pStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                contextWrapper.getSharedPreferences(TAG, MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(KEY_STATUS))
            pStatus =
                    PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        return pStatus;
    }

    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as saving too; an expand can end in savePlaylist.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    // Public constructor
    public Radio43813_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio43813_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Don't cancel the store while a save is in progress.
        if ((status != PlaylistStatus.SAVING) &&
                (store != null) &&
                (store.isRunning() || store.isPending())) {
            store.state = CancelState.CANCELLED;
        }
        // cancel any expansion still in progress
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            // The builder is stopped with cancel(), while the store above is cancelled by
            // assigning its state field.
            expander.cancel();
        }
        // IntentService's onDestroy quits the worker looper, so intents still queued and not yet
        // handled are dropped.
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Each branch compares with ACTION_X.equals(action), so a null or unknown action
            // matches none and the intent does nothing.
            final String action = intent.getAction();

            /////////////// ACTION_LOAD /////////////////////////////////////////////////

            if (ACTION_LOAD.equals(action)) {
                // Persisted before any work, so isLoading reports true while the file is read.
                setStatus(PlaylistStatus.LOADING);
                String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                // default to 24 hours max age
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);
                // A null or empty filename skips the read entirely and ends with ERROR_LOADING and
                // an error broadcast.
                if ((filename != null) && !"".equals(filename)) {
                    Playlist playlist =
                            loadPlaylist(filename, maxAge);
                    // Checked after the read: the cancelled flag, a store cancelled during the
                    // load, or a builder left cancelled by an earlier expand all give
                    // CANCELLED_LOADING, even when a playlist was read.
                    if (cancelled ||
                            ((store != null) && store.isCancelled()) ||
                            ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // broadcast loaded
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(ACTION_PLAYLIST_LOADED_BROADCAST);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist becomes the shared one before the broadcast goes out,
                            // so receivers can fetch it through getPlaylist.
                            Radio43813_PlaylistManager.playlist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME,
                                    filename);
                            sendBroadcast(loadedIntent);
                        }
                    } else { // couldn't load from cache
                        // The status sent here is whatever loadPlaylist left; if the store
                        // reported failure that is still LOADING.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED_BROADCAST);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_STATUS,
                                status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME,
                                filename);
                        sendBroadcast(notLoadedIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

                /////////////// ACTION_EXPAND /////////////////////////////////////////////

            } else if (ACTION_EXPAND.equals(action)) {
                // Without a shared playlist there is nothing to expand, and the else branch below
                // reports ERROR_EXPANDING with only the status attached.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist srcPlaylist =
                        getPlaylist();
                String playlistId = null;
                if (srcPlaylist != null) {
                    playlistId = srcPlaylist.getId();
                    // Id 0 names no resource, so a missing extra makes getStringArray throw
                    // Resources.NotFoundException, which leaves onHandleIntent with no broadcast.
                    int liveRes =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titleRes =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descRes =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypeRes =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename =
                            intent.getStringExtra(EXTRA_FILENAME);
                    // !"".equals(null) is true, so a null filename with the flag set still reaches
                    // savePlaylist, whose null check then gives ERROR_SAVING.
                    boolean saveAfterExpanding =
                            !"".equals(filename) &&
                                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist playlist = null;
                    // A cancel that arrived before this intent was handled stops the expand here,
                    // before any builder is made.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, srcPlaylist.getId());
                        return;
                    } else if (srcPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Each expand makes a new builder and stores it in the field, so a
                            // cancel reaches only the expansion now running.
                            expander = new PlaylistBuilder(srcPlaylist.getId(), srcPlaylist.getName());
                            if (expander != null) {
                                String[] liveArray = res.getStringArray(liveRes);
                                String[] titleArray = res.getStringArray(titleRes);
                                String[] descArray = res.getStringArray(descRes);
                                String[] trackTypeArray = res.getStringArray(trackTypeRes);
                                // Starts from the source tracks, description and image URL, then
                                // adds tracks from the four arrays before building.
                                playlist =
                                        expander.setTracks(srcPlaylist.getTracks())
                                                .setDescription(srcPlaylist.getDescription()).setImageUrl(srcPlaylist.getImageUrl()).addTracks(
                                                        liveArray,
                                                        titleArray,
                                                        descArray,
                                                        trackTypeArray).build
                                                ();
                            }
                        }
                    }
                    // A cancel that landed during build() is seen here; the result is dropped and
                    // the shared playlist stays unchanged.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // Set before the broadcast and the optional save, so a save afterwards
                        // moves the status on to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED_BROADCAST);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting so receivers read the expanded
                            // playlist.
                            Radio43813_PlaylistManager.playlist = playlist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    playlist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        // optionally save the expanded playlist
                        if (saveAfterExpanding) {
                            // The save runs on this same worker thread after the expanded
                            // broadcast has been sent.
                            savePlaylist(playlist,
                                    filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Reached only when no shared playlist exists.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

                /////////////// ACTION_SAVE /////////////////////////////////////////////

            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again once its input checks pass; this action does not
                // look at the cancelled flag.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist =
                        getPlaylist();
                String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);

                /////////////// ACTION_CANCEL /////////////////////////////////////////////

            } else if (ACTION_CANCEL.equals(action)) {
                // no op - handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread for each start request, before the intent is queued, which lets a
     * cancel reach work already running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // set cancelled flag so can prevent executing any more actions/intents
                cancelled = true;

                if (store != null) {
                    store.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the service to stop; the cancel intent is still passed to super below, and
                // onHandleIntent ignores it.
                stopSelf();
            }
        }

        // onHandleIntent will be called
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Makes a new store, loads the file into it, and returns the playlist only when the store's
     * timestamp is within maxAge of the start of the load. Otherwise it returns null with status
     * NOT_FOUND, STALE or ERROR_LOADING, or with the status unchanged when the store was cancelled
     * or failed.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        store = new PlaylistStore();
        if (store != null) {
            // FileNotFoundException must be caught before IOException because it is a subclass; in
            // the other order the NOT_FOUND branch would not compile.
            try {
                // Age is measured from when the load started, not from when it finished.
                long loadTime = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.isFailed()) {
                    long age = loadTime - store.timestamp;
                    // With the default of 86,400,000 ms, a timestamp 90,000,000 ms before loadTime
                    // gives STALE; a timestamp later than loadTime gives a negative age and is
                    // also STALE unless maxAge is 0 or less.
                    if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
                        playlist =
                                store.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                        // cached file is stale - so playlist will be null
                    }
                }
            } catch (FileNotFoundException e) {
                // no playlist file
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Sets the field and persists the name with commit(), which writes synchronously and blocks
     * this thread, so a getStatus call right after sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs =
                getSharedPreferences(TAG, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Saves with a new PlaylistStore and sends the saved broadcast on success; a null playlist, a
     * null or empty filename, or an IOException gives ERROR_SAVING and an error broadcast carrying
     * the filename.
     */
    private void savePlaylist(Playlist playlist,
                              String filename) {
        boolean saved = false;
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the field means onDestroy checks this save's store, and skips it while the
            // status is SAVING.
            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    saved = true;
                    Intent intent = new Intent();
                    intent.setAction(ACTION_PLAYLIST_SAVED_BROADCAST);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME,
                            filename);
                    sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // saved becomes true only after save() returns, so every earlier exit ends here.
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sends the current status field, so callers set the failure status first; filename and
     * playlist id are added only when non-null.
     */
    private void broadcastError(String filename,
                                String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_ERROR_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS,
                status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME,
                    filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID,
                    playlistId);
        }
        sendBroadcast(intent);

    }
}
