/*
 * Handles playlist load, expand and save requests in order on the IntentService worker thread, and
 * announces each result by broadcast and by a status saved in SharedPreferences. onHandleIntent
 * chooses the work by action. A load runs through loadPlaylist and a PlaylistStore; an expand
 * builds a longer playlist from the static currentPlaylist and resource arrays with a
 * PlaylistBuilder, optionally saving it; a save writes currentPlaylist through a PlaylistStore.
 * Every failure path calls setStatus before broadcastError, since the error broadcast reads the
 * status field. Cancellation arrives through onStartCommand on the main thread and is seen by the
 * worker through volatile fields.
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

/**
 * An {@link IntentService} subclass for managing a playlist.
 */
public class Radio43812_PlaylistManager extends IntentService {
    /**
     * Static and shared across service instances, read and replaced through getCurrentPlaylist and
     * setCurrentPlaylist; load and expand overwrite it only when they succeed, and save reads it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Mirrors the last setStatus call in memory for broadcastError, the not-loaded broadcast and
     * onDestroy, which must not cancel a store while this is SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Raised by a cancel request in onStartCommand and never cleared, so all later requests on
     * this instance end as cancelled; volatile because the main thread writes it and the worker
     * reads it.
     */
    private volatile boolean cancelled = false;
    /**
     * Holds the store of the latest load or save so the main thread, in onStartCommand or
     * onDestroy, can mark it cancelled.
     */
    private volatile PlaylistStore playlistStore = null;
    /**
     * Holds the builder of the latest expansion so the main thread can cancel it during a build.
     */
    private volatile PlaylistBuilder playlistExpander = null;

    /**
     * Default constructor - names the worker thread that performs the background
     * playlist tasks.
     */
    public Radio43812_PlaylistManager() {
        // Names the one worker thread that runs onHandleIntent for each request in turn.
        super("Radio43812_PlaylistManager");
    }

    /**
     * Gets the inner {@link Playlist} object which was last loaded, expanded or set.
     * @return the current playlist, or null if there is none
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads a {@link Playlist} from a serialized file into memory.
     * @param filename Filename of the serialized playlist to load.
     * @param maxage Maximum age of the file to load, in milliseconds (1 hour = 60x60x1000)
     * @return the loaded playlist, or null if it was not loaded
     */
    private Playlist loadPlaylist(final String filename, long maxage) {
        Playlist playlist = null;

        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Read before load starts, so reading time does not count toward the file's age.
                long starttime = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // On cancel or failure no status is set here, leaving LOADING in place unless the
                // caller changes it.
                if  (playlistStore.isCancelled() || playlistStore.isFailed()) {
                    playlist = null;
                }
                else {
                    // Example: with maxage 3,600,000 and a timestamp 1,800,000 ms older than
                    // starttime, age is 1,800,000, so the playlist is read and FRESH is set; a
                    // timestamp 7,200,000 ms older sets STALE.
                    long age = starttime - playlistStore.timestamp;
                    // maxage at or below zero accepts any age; a timestamp newer than starttime
                    // makes age negative and is treated as stale.
                    if (maxage <= 0 || (age >= 0 && age <= maxage) ) {
                        playlist = playlistStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        playlist = null;
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException fex) {
                // FileNotFoundException is caught before IOException so a missing file becomes
                // NOT_FOUND rather than ERROR_LOADING.
                playlist = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioex) {
                ioex.printStackTrace();
                playlist = null;
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Static reader of the status that setStatus persisted, usable from any context; returns
     * UNKNOWN until a status has been stored.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper ctx) {
        PlaylistStatus currStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedprefs = ctx.getSharedPreferences("com.mivorio.dev315366.app303239.Radio43812.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedprefs != null && sharedprefs.contains("STATUS")) {
            // valueOf throws IllegalArgumentException when the stored string names no
            // PlaylistStatus constant, so this key is written only by setStatus.
            currStatus = PlaylistStatus.valueOf(sharedprefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return currStatus;
    }

    /**
     * Sets the shared playlist with no status update or broadcast; later save and expand requests
     * act on it.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Radio43812_PlaylistManager.currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Without a playlist or a non-empty filename the save fails at once as ERROR_SAVING, with
        // the filename in the broadcast only if non-null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Kept in the field so a cancel can reach the store; onDestroy skips it while status is
        // SAVING.
        playlistStore = new PlaylistStore(playlist);
        if (playlistStore != null) {
            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // Let any app know that the playlist has been successfully saved
                Intent intent = new Intent();
                // Only a save that returns without an IOException reaches this broadcast, which
                // carries the filename.
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(
                        EXTRA_FILENAME,
                        filename);
                sendBroadcast(intent);

            } catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Stores the status both in the field and, by enum name, under "STATUS" in the preference file
     * read by getStoredStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedprefs = getSharedPreferences("com.mivorio.dev315366.app303239.Radio43812.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedprefs != null) {
            SharedPreferences.Editor editor = sharedprefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit is synchronous, so the persisted status is in place before any broadcast
                // that follows this call.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts BROADCAST_ERROR with the status field, so the failing status must be set first;
     * filename and playlist id are attached only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        // Let any app know that there was an error
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
                EXTRA_STATUS,
                status.name());
        // Filename is irrelevant if expanding
        if (filename != null) {
            intent.putExtra(
                    EXTRA_FILENAME,
                    filename);
        }
        // Playlist ID is irrelevant if loading
        if (playlistId != null) {
            intent.putExtra(
                    EXTRA_PLAYLIST_ID,
                    playlistId
            );
        }
        sendBroadcast(intent);
    }

    /**
     * True only while EXPANDING is the persisted status, which lasts until the expansion ends as
     * EXPANDED, an error or a cancel.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        boolean isExpanding = false;
        PlaylistStatus currstatus = getStoredStatus(ctx);
        if (currstatus == PlaylistStatus.EXPANDING) {
            isExpanding = true;
        }
        return isExpanding;
    }

    /**
     * Reads the persisted status, so a load whose store reports failure leaves LOADING stored and
     * this returns true until another status is set.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        boolean isLoadingOrExpanding = false;
        PlaylistStatus currstatus = getStoredStatus(ctx);
        if (currstatus == PlaylistStatus.LOADING || currstatus == PlaylistStatus.EXPANDING) {
            isLoadingOrExpanding = true;
        }
        return isLoadingOrExpanding;
    }

    /**
     * True for a persisted SAVING or EXPANDING; an expand followed by a save passes through both.
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        boolean isSavingOrExpanding = false;
        PlaylistStatus currstatus = getStoredStatus(ctx);
        if (currstatus == PlaylistStatus.SAVING || currstatus == PlaylistStatus.EXPANDING) {
            isSavingOrExpanding = true;
        }
        return isSavingOrExpanding;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancels a load still in progress on destruction but leaves a store alone while the
        // status is SAVING, so a write in progress is allowed to finish.
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = CancelState.CANCELLED;
        }
        // A pending or running expansion is cancelled, and the worker then reports
        // CANCELLED_EXPANDING at its cancel check.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    // Playlist lifecycle actions
    public static final String ACTION_CANCEL = "com.mivorio.dev315366.app303239.Radio43812.PlaylistManager.action.CANCEL";
    public static final String ACTION_LOAD = "com.mivorio.dev315366.app303239.Radio43812.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev315366.app303239.Radio43812.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev315366.app303239.Radio43812.PlaylistManager.action.SAVE";
    // Playlist lifecycle broadcasts
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303239.Radio43812.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303239.Radio43812.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303239.Radio43812.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303239.Radio43812.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303239.Radio43812.PlaylistManager.broadcast.ERROR";
    /**
     * Public key for the status name attached to error and not-loaded broadcasts.
     */
    public static final String EXTRA_STATUS = "com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS";
    // Playlist lifecycle action parameter keys
    private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Each of the four resource-id extras names a string array for getStringArray and defaults to
     * 0 when missing.
     */
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS";

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 24 * 60 * 60 * 1000 equals 86,400,000 ms, within int range before widening to
                // long.
                final long maxage = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);  // Default to 1 day
                if (filename != null && !("".equals(filename))) {
                    Playlist loadedplaylist = loadPlaylist(filename, maxage);
                    // Checked only after loading, so a cancel that arrived meanwhile replaces
                    // FRESH or STALE with CANCELLED_LOADING; a cancelled builder left from an
                    // earlier expand on this instance counts too.
                    if (cancelled
                            || (playlistStore != null && playlistStore.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        if (loadedplaylist != null) {
                            // Update the current playlist now so that when we broadcast the
                            // successful load, any listeners will get the newly loaded
                            // playlist.
                            if (loadedplaylist != null) {
                                // Let any app know that the playlist has been successfully loaded
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Updated before sendBroadcast so a receiver calling
                                // getCurrentPlaylist gets the loaded playlist.
                                currentPlaylist = loadedplaylist;
                                broadcast.putExtra(
                                        EXTRA_FILENAME,
                                        filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            // Let any app know the playlist has not been loaded
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status explains the miss, such as STALE, NOT_FOUND or
                            // ERROR_LOADING from loadPlaylist.
                            broadcast.putExtra(
                                    EXTRA_STATUS,
                                    status.name());
                            broadcast.putExtra(
                                    EXTRA_FILENAME,
                                    filename);
                            sendBroadcast(broadcast);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // A local snapshot of the shared playlist is the build input, so a concurrent
                // setCurrentPlaylist does not alter it, though success overwrites that value.
                final Playlist oldplaylist = currentPlaylist;
                Playlist newplaylist = null;
                String oldplaylistid = null;
                if (oldplaylist != null) {
                    oldplaylistid = oldplaylist.getId();
                    // getStringArray throws Resources.NotFoundException for an id naming no array,
                    // so all four ids are needed.
                    final int filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // "".equals(null) is false, so a missing filename with the flag set still asks
                    // for a save, which savePlaylist turns into ERROR_SAVING.
                    final boolean saveAfterExpanding =
                            (!("".equals(filename))
                                    && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))
                            ? true : false;
                    // An earlier cancel ends the request before building, leaving the shared
                    // playlist unchanged.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldplaylist.getId());
                        return;
                    }
                    else if (oldplaylist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // Seeding the builder with the old id and name keeps the same id in
                            // the expanded broadcast.
                            playlistExpander = new PlaylistBuilder(oldplaylist.getId(), oldplaylist.getName());
                            if (playlistExpander != null) {
                                final String[] files = res.getStringArray(filesArrayId);
                                final String[] titles = res.getStringArray(titlesArrayId);
                                final String[] descs = res.getStringArray(descsArrayId);
                                final String[] trackTypes = res.getStringArray(trackTypesArrayId);
                                // The new playlist keeps the old id, name, description and image.
                                // The old tracks come first and the resource tracks follow.
                                newplaylist = playlistExpander
                                        .setDescription(oldplaylist.getDescription())
                                        .setImageUrl(oldplaylist.getImageUrl())
                                        .setTracks(oldplaylist.getTracks())
                                        .addTracks(files, titles, descs, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // A cancel that reaches the builder mid-build takes precedence over any built
                    // playlist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldplaylistid);
                    }
                    else if (newplaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Update the current playlist now so that when we broadcast the
                        // successful expansion, any listeners will get the newly expanded
                        // playlist.
                        if (newplaylist != null) {
                            // Let any app know that the playlist has been successfully expanded
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before the broadcast so receivers reading
                            // getCurrentPlaylist see the expanded playlist.
                            currentPlaylist = newplaylist;
                            broadcast.putExtra(
                                    EXTRA_PLAYLIST_ID,
                                    newplaylist.getId());
                            sendBroadcast(broadcast);
                        }
                        // Only save on request
                        if (saveAfterExpanding) {
                            // Saving follows the expanded broadcast on the same thread and sends
                            // its own SAVED or error broadcast.
                            savePlaylist(newplaylist, filename);
                        }
                    }
                    else {
                        // Reached when build gives null or getResources gives null, reported as
                        // ERROR_EXPANDING with the old id.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldplaylistid);
                    }
                }
                else {
                    // No current playlist means nothing to expand; the error broadcast carries no
                    // filename or id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds now; a null there becomes ERROR_SAVING
                // inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // No-op
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Executes on the main thread as the request arrives and before it is queued, so
        // cancelling works even while the worker handles an earlier request.
        if (intent != null && Radio43812_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistStore != null) {
                playlistStore.state = CancelState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // Stopping the service runs onDestroy, which cancels pending work, and requests still
            // waiting in the queue are not handled.
            stopSelf();
        }
        // The cancel intent is still handed on for queuing, and onHandleIntent ignores it if it
        // arrives there.
        return super.onStartCommand(intent, flags, startId);
    }
}
