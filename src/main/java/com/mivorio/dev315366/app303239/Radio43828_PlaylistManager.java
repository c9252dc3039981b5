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
 * Loads, expands and saves one shared playlist. IntentService handles queued intents one at a time
 * on a single worker thread. CANCEL acts at once in onStartCommand on the main thread. Status is
 * written to a preferences file private to this class so other components can poll it through the
 * static helpers.
 */
public class Radio43828_PlaylistManager extends IntentService {

    // action to be performed by this service
    private static final String ACTION_LOAD = "com.mivorio.dev315366.app303239.Radio43828.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.mivorio.dev315366.app303239.Radio43828.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.mivorio.dev315366.app303239.Radio43828.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.mivorio.dev315366.app303239.Radio43828.PlaylistManager.action.CANCEL";

    // Defaults
    private static final Long PLAYLIST_MAX_AGE_MILLISECS = (long) (1000 * 60 * 60 * 24); // 24 hours

    // Preferences file & Keys
    private static final String PREF_PLAYLIST_MANAGER_KEY = "com.mivorio.dev315366.app303239.Radio43828.PlaylistManager";
    /**
     * This is the only key in the preferences file and it holds a PlaylistStatus name. Renaming an
     * enum constant makes readStatus throw on an old stored value.
     */
    private static final String PREF_STATUS_KEY = "STATUS";

    // Parameters defined as extras
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * These extra keys lack the Radio43828 segment, so they are the same strings
     * Radio43827_PlaylistManager uses. Actions, broadcasts and the preferences file differ per
     * class.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = "com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS";

    // Broadcasts sent
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303239.Radio43828.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303239.Radio43828.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303239.Radio43828.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303239.Radio43828.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303239.Radio43828.PlaylistManager.broadcast.ERROR";

    // Playlist store
    private volatile PlaylistStore store;
    // Playlist builder
    private volatile PlaylistBuilder builder;
    // current playlist
    private static Playlist currentPlaylist = null;
    // current status of the manager
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // set when a cancel action is received
    private volatile boolean cancelRequested;


    // Get current playlist
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when the file loads and is no older than maxMillis. A maxMillis of
     * 0 or less turns the age check off. The store field is replaced so CANCEL and onDestroy reach
     * this load. If the store ends cancelled or failed, status is left as the caller set it and null is
     * returned.
     */
    private Playlist loadPlaylistFile(String filename, long maxMillis) {

        Playlist playlist = null;
        store = new PlaylistStore();
        if (store != null) {
            // The time is taken before loading, so time spent in load is not counted as age.
            try {

                // get system clock time
                long now = System.currentTimeMillis();

                // load playlist storage
                store.load(this, filename);

                // if we got anything back from the store...
                if (!store.isCancelled() && !store.isFailed()) {

                    // get delta between now and last updated date
                    long delta = now - store.timestamp;

                    // if store has expired then report it as stale
                    if (maxMillis > 0 && (delta < 0 || delta > maxMillis)) {
                        // With maxMillis 86,400,000, a file modified 25 hours ago gives delta
                        // 90,000,000 and is stale. A modification time in the future also counts
                        // as stale. Stale files are never deserialized.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // otherwise try to deserialize
                        playlist = store.readPlaylist(this);
                        // FRESH is set only after read returns, so an IOException thrown by read
                        // leaves ERROR_LOADING instead.
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException ex) {
                // file doesn't exist
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                // error reading/deserializing file
                ex.printStackTrace();
                // FileNotFoundException is a subclass of IOException, so its catch must stay
                // first.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // return null if expired or not found else the deserialized playlist
        return playlist;
    }

    /**
     * A missing file or key gives UNKNOWN. A stored name that matches no constant makes valueOf
     * throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = contextWrapper.getSharedPreferences(PREF_PLAYLIST_MANAGER_KEY,
                Context.MODE_PRIVATE);
        if (pref != null) {
            if (pref.contains(PREF_STATUS_KEY)) {
                result = PlaylistStatus.valueOf(pref.getString(PREF_STATUS_KEY,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * This replaces the shared playlist that ACTION_SAVE writes and ACTION_EXPAND expands.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Radio43828_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename writes nothing and ends in ERROR_SAVING plus an
     * error broadcast. Otherwise SAVING is set before the store exists, so onDestroy leaves the
     * store running.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Each save gets a new store, and storing it in the field lets CANCEL in
            // onStartCommand reach it.
            store = new PlaylistStore(playlist);
            if (store == null) {

                // TODO send error broadcast
                return;
            }
            try {
                store.save(this, filename);

                // SAVED is set only after save returns without an exception.
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                // add filename to intent params
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                sendBroadcast(broadcastIntent);

            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * The field serves broadcasts from this instance, and the preference serves readStatus
     * callers. commit writes synchronously, so the value is stored before any following broadcast
     * is sent.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences pref = getSharedPreferences(PREF_PLAYLIST_MANAGER_KEY,
                Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor edit = pref.edit();
            if (edit != null) {
                edit.putString(PREF_STATUS_KEY, status.name());
                edit.commit();
            }
        }
    }

    /**
     * Sends the current status field, so callers must call setStatus first. Filename and playlist
     * id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastResult = new Intent();
        broadcastResult.setAction(BROADCAST_ERROR);
        broadcastResult.addCategory(Intent.CATEGORY_DEFAULT);

        // add status to intent params
        broadcastResult.putExtra(EXTRA_STATUS, status.name());

        // add filename to intent params
        if (filename != null) {
            broadcastResult.putExtra(EXTRA_FILENAME, filename);
        }

        // add playlist id to intent params
        if (playlistId != null) {
            broadcastResult.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(broadcastResult);
    }

    /**
     * Is the manager expanding a playlist?
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Is the manager loading or expanding a playlist?
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Is the manager saving or expanding a playlist?
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Radio43828_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio43828_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        // if busy with store then cancel store operation - unless saving playlist to store
        if (status != PlaylistStatus.SAVING) {
            // Skipped while status is SAVING, so a save under way is left to run. CANCEL in
            // onStartCommand still cancels the store in that case.
            if ((store != null) && (store.isRunning() || store.isPending())) {
                store.state = CancelState.CANCELLED;
            }
        }

        // cancel builder operation
        if ((builder != null) && (builder.isRunning() || builder.isPending())) {
            builder.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is written first so isLoadingOrExpanding is true during the read. The
                // default maxMillis is 1000*60*60*24 = 86,400,000, which fits in an int before
                // widening.
                setStatus(PlaylistStatus.LOADING);

                // get filename to load the playlist from
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // get max age in milliseconds from intent params
                long maxMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        PLAYLIST_MAX_AGE_MILLISECS);

                // be sure we have a filename
                if ((filename == null) || "".equals(filename)) {
                    // The error broadcast carries no filename when the extra was missing.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // load playlist from storage
                    final Playlist playlist = loadPlaylistFile(filename, maxMillis);

                    // if cancel requested then send broadcast and return
                    if (cancelRequested || (store != null && store.isCancelled())
                            || (builder != null && builder.isCancelled())) {
                        // cancelRequested is never cleared, so after a CANCEL every later LOAD in
                        // this instance ends here.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {

                        // if store no longer busy and we didn't get a playlist (not found or stale)
                        if (playlist == null) {

                            // Reached for STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the
                            // store ended failed. Receivers tell these apart by EXTRA_STATUS.
                            Intent broadcastResult = new Intent();
                            broadcastResult.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastResult.addCategory(Intent.CATEGORY_DEFAULT);

                            // add status to intent params
                            broadcastResult.putExtra(EXTRA_STATUS, status.name());

                            // add filename to intent params
                            broadcastResult.putExtra(EXTRA_FILENAME, filename);

                            sendBroadcast(broadcastResult);

                        } else {

                            // if we got a playlist.
                            if (playlist != null) {
                                // The static playlist is set before the broadcast so receivers
                                // calling getCurrentPlaylist get it. Status stays FRESH.
                                Intent broadcastResult = new Intent();
                                broadcastResult.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastResult.addCategory(Intent.CATEGORY_DEFAULT);

                                // set the static current Playlist
                                currentPlaylist = playlist;

                                // add filename to intent params
                                broadcastResult.putExtra(EXTRA_FILENAME, filename);

                                sendBroadcast(broadcastResult);
                            }
                        }
                    }
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is written first so isExpanding and the other static checks see it
                // during the build.
                setStatus(PlaylistStatus.EXPANDING);

                // for new built playlist
                Playlist expandedPlaylist = null;

                // get existing current playlist
                Playlist currentPlaylist = Radio43828_PlaylistManager.currentPlaylist;
                // This local shadows the static field, and expansion works on this snapshot. The
                // static is written later through the class name.
                String currentPlaylistId = null;

                // get "save after expanding" value from intent parameters
                boolean saveAfterExpanding = false;
                String filename = null;

                // if existing current playlist not null then expand into new playlist
                if (currentPlaylist != null) {
                    currentPlaylistId = currentPlaylist.getId();

                    // get arguments from intent parameters
                    int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    // A missing extra gives id 0, and getStringArray throws
                    // Resources.NotFoundException for it, uncaught here. All four ids must be sent
                    // when a current playlist exists.
                    int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);

                    // "".equals(null) is false, so a missing filename with the flag true passes
                    // this test. The EXPANDED broadcast is then followed by ERROR_SAVING.
                    saveAfterExpanding = (!"".equals(filename))
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // if already cancelled then report it
                    if (cancelRequested) {
                        // A CANCEL that arrived before this point means nothing is built.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    } else {
                        // if current playlist is valid then expand into a new playlist
                        if (currentPlaylist != null) {

                            // get arguments from app resources
                            Resources resources = getResources();
                            if (resources != null) {

                                // do we have a builder to build with?
                                builder = new PlaylistBuilder(currentPlaylist.getId(),
                                        currentPlaylist.getName());

                                // The builder is kept in the field so CANCEL can stop it while
                                // build runs.
                                if (builder != null) {
                                    String files[] = resources.getStringArray(filesId);
                                    String titles[] = resources.getStringArray(titlesId);
                                    String descriptions[] = resources.getStringArray(descriptionsId);
                                    String trackTypes[] = resources.getStringArray(trackTypesId);

                                    // get new playlist from builder expanding the current playlist
                                    expandedPlaylist = builder
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }
                }

                // if builder cancelled... (only checked when there was a playlist to expand)
                if (currentPlaylist != null && builder != null && builder.isCancelled()) {
                    // A cancel during build ends here even if build returned a playlist. The
                    // static playlist is left unchanged.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                } else {
                    // if we got no playlist then report an error
                    if (expandedPlaylist == null) {
                        // Also reached when there was no current playlist. The error broadcast
                        // then has no playlist id.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);

                        // if we got a playlist.
                        if (expandedPlaylist != null) {
                            // The static playlist is set before the broadcast so receivers see the
                            // expanded one.
                            Intent broadcastResult = new Intent();
                            broadcastResult.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastResult.addCategory(Intent.CATEGORY_DEFAULT);

                            // set the static current Playlist
                            Radio43828_PlaylistManager.currentPlaylist = expandedPlaylist;

                            // add playlist id to intent params
                            broadcastResult.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());

                            sendBroadcast(broadcastResult);
                        }

                        // save the playlist
                        if (saveAfterExpanding) {
                            // The save runs after the EXPANDED broadcast, so status moves on to
                            // SAVING, then SAVED or ERROR_SAVING.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Saves the static playlist. If none has been loaded or expanded, savePlaylist
                // ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                // get filename from intent parameters
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancel is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // This is handled here on the main thread before super queues the intent. It takes
            // effect while the worker is still busy instead of waiting its turn.
            if (ACTION_CANCEL.equals(action)) {

                // update cancel state
                cancelRequested = true;

                // store may be running in another thread
                if (store != null) {
                    store.state = CancelState.CANCELLED;
                }

                // builder may be running in another thread
                if (builder != null) {
                    builder.cancel();
                }

                // Stopping the service runs onDestroy, which cancels running or pending builder
                // work.
                stopSelf();
            }
        }

        // The CANCEL intent is still queued, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
