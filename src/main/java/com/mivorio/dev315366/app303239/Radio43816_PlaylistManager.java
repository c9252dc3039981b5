/*
 * Handles playlist requests that arrive as intents on a single background worker and announces
 * each result with a broadcast. onHandleIntent routes LOAD through loadPlaylist, EXPAND through a
 * PlaylistBuilder rebuild of the current playlist, and SAVE through savePlaylist. CANCEL is
 * intercepted in onStartCommand on the main thread, where it flags the running store or builder.
 * The resulting playlist is kept in a static field read through getPlaylist. setStatus records
 * each state change both in a field and in SharedPreferences, and the static helpers read it from
 * there.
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
 * IntentService whose worker thread processes LOAD, EXPAND and SAVE intents in arrival order,
 * while CANCEL acts at once on the main thread.
 */
public class Radio43816_PlaylistManager extends IntentService {
    /**
     * Static, so the playlist survives the service instance; it is set before each success
     * broadcast so receivers calling getPlaylist see it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Written by the worker and read by onDestroy on the main thread, hence volatile; its name
     * goes into the STATUS extra of error and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only onStartCommand sets it, to true, and nothing here clears it, so LOAD and EXPAND
     * requests later handled by the same instance end as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * The store of the latest load or save, reachable from the main thread for cancellation; each
     * loadPlaylist or savePlaylist call replaces it.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * The builder of the latest expansion, kept for cancellation; it is not cleared when the
     * expansion ends.
     */
    private volatile PlaylistBuilder playlistExpander;

    /**
     * Null until a LOAD or EXPAND succeeds or setPlaylist is called.
     */
    static Playlist getPlaylist() {
        return currentPlaylist;
    }
    /**
     * Supplies the playlist that a later EXPAND or SAVE uses.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reads the status that setStatus writes under the same file and key, so callers need only a
     * context; the result is UNKNOWN if nothing was written yet.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev315366.app303239.Radio43816.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    //--- Static helper methods --------------------------------------------------------------------

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // True during EXPANDING as well as LOADING.
        return  (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // True during EXPANDING too, because an EXPAND may finish with a save when
        // SAVE_AFTER_EXPANDING is set.
        return  (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    //--- ctor -------------------------------------------------------------------------------------

    public Radio43816_PlaylistManager() {
        // The name is passed to IntentService for its worker thread.
        super("Radio43816_PlaylistManager");
    }

    //--- Lifecycle methods ------------------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public void onDestroy() {
        // While the status is SAVING the store is not flagged, so stopping the service does not
        // mark a save as cancelled; a running or pending load is.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null) {
                if (playlistStore.isRunning() || playlistStore.isPending()) {
                    playlistStore.state = CancelState.CANCELLED;
                }
            }
        }
        // A running or pending builder is cancelled regardless of status.
        if (playlistExpander != null) {
            if (playlistExpander.isRunning() || playlistExpander.isPending()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    //-- IntentService methods ---------------------------------------------------------------------

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = null;

        // Nothing happens for a null intent, and the status is not touched.
        if (intent != null) {
            action = intent.getAction();
            if ("com.mivorio.dev315366.app303239.Radio43816.PlaylistManager.action.LOAD".equals(action)) {
                // Set before reading, so the static helpers report LOADING throughout.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME");
                // Without the extra, files up to 86400000 ms (24 hours) old count as fresh; zero
                // or a negative value disables the age check in loadPlaylist.
                long maxAgeInMillis = intent.getLongExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // A missing or empty file name ends in ERROR_LOADING and an error broadcast
                // without any read.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeInMillis);

                    // Cancellation can only raise flags, so it is checked once the load returns;
                    // any playlist read is discarded and currentPlaylist stays unchanged.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        // Playlist load cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction("com.mivorio.dev315366.app303239.Radio43816.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                loadedIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(loadedIntent);
                            }
                        } else {
                            // Reached when loadPlaylist returned null without a cancel. The STATUS
                            // extra explains why, for example STALE or NOT_FOUND, and it stays
                            // LOADING if the store only reported failure.
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction("com.mivorio.dev315366.app303239.Radio43816.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoadedIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS", status.name());
                            notLoadedIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(notLoadedIntent);

                        }
                    }
                } else {
                    // Status is set before broadcastError because that method copies the field
                    // into the intent.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev315366.app303239.Radio43816.PlaylistManager.action.EXPAND".equals(action)) {
                // Requires currentPlaylist from an earlier LOAD or setPlaylist; if it is null the
                // request ends in ERROR_EXPANDING and the broadcast names neither file nor
                // playlist.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    // Saved now so later cancel or error broadcasts can name the playlist even if
                    // the rebuild yields null.
                    String playlistId = playlist.getId();

                    // The caller must pass all four array resource ids; an absent extra becomes 0,
                    // which is not a valid resource id.
                    int files_res_id = intent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titles_res_id = intent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptions_res_id = intent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int track_types_res_id = intent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String filename = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // A null file name also passes, so the save flag is read; savePlaylist then
                    // turns the null name into ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    Resources resources;

                    // A CANCEL seen before the rebuild stops here and keeps the previous
                    // currentPlaylist.
                    if (cancelled) {
                        // Playlist expansion cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;
                    } else {
                        if (playlist != null) {
                            resources = this.getResources();
                            if (resources != null) {
                                // The builder goes into the field before the tracks are added, so
                                // CANCEL can reach it. The new playlist keeps the id, name,
                                // description and image URL of the old one and gets tracks from
                                // the four string arrays.
                                playlistExpander =
                                        new PlaylistBuilder(playlist.getId(), playlist.getName());
                                if (playlistExpander != null) {
                                    String[] files
                                            = resources.getStringArray(files_res_id);
                                    String[] titles
                                            = resources.getStringArray(titles_res_id);
                                    String[] descriptions
                                            = resources.getStringArray(descriptions_res_id);
                                    String[] track_types
                                            = resources.getStringArray(track_types_res_id);
                                    playlist = playlistExpander
                                            .setDescription(playlist.getDescription())
                                            .setImageUrl(playlist.getImageUrl())
                                            .addTracks(files, titles, descriptions, track_types)
                                            .build();
                                } else {
                                    playlist = null;
                                }
                            } else {
                                playlist = null;
                            }
                        }
                    }
                    // A builder cancelled mid-build makes the request end as cancelled; the built
                    // result is thrown away.
                    if ((playlistExpander != null) && (playlistExpander.isCancelled())) {
                        // Playlist expansion cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (playlist != null) {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction(
                                        "com.mivorio.dev315366.app303239.Radio43816.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Assigned before sendBroadcast so receivers read the expanded
                                // playlist.
                                currentPlaylist = playlist;
                                expandedIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(expandedIntent);
                            }
                            // The save happens after the EXPANDED broadcast and sets SAVING, then
                            // SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev315366.app303239.Radio43816.PlaylistManager.action.SAVE".equals(action)) {
                // Setting SAVING here means that even a call savePlaylist rejects, for a null
                // playlist or missing file name, passes from SAVING to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                        intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev315366.app303239.Radio43816.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancel action handled by onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL reaches
     * work the worker has already begun.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303239.Radio43816.PlaylistManager.action.CANCEL".equals(action)) {
                // The service flag, the store state and the builder are all flagged; the worker
                // checks them after each step.
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state
                            = CancelState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // The service then stops, and onDestroy cancels whatever store or builder is still
                // running, unless the status is SAVING.
                stopSelf();
            }
        }
        // The superclass still queues the intent for onHandleIntent, where CANCEL is a no-op.
        return super.onStartCommand(intent, flags, startId);
    }

    //--- Loading and saving methods ---------------------------------------------------------------

    private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
        // Yields a playlist only for a fresh file loaded without a cancel or failure; otherwise
        // null, with the status set to STALE, NOT_FOUND or ERROR_LOADING, or left as it was after
        // a cancel or failure.
        Playlist playlist = null;
        long fileModifiedTime;
        long fileAge;
        PlaylistStatus status = PlaylistStatus.FRESH;

        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The clock is read before loading, so read time is not counted in the file's age.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (playlistStore.isCancelled() || playlistStore.isFailed()) {
                    // Loading cancelled or failed - playlist null
                } else {
                    fileModifiedTime = playlistStore.timestamp;
                    fileAge = now - fileModifiedTime;
                    // With a 3600000 ms limit and a file written 7200000 ms ago, fileAge exceeds
                    // the limit and the result is STALE without parsing; a future timestamp gives
                    // a negative age and is also stale.
                    if ((maxAgeInMillis > 0) && (fileAge < 0 || fileAge > maxAgeInMillis)) {
                        // Playlist is stale
                        status = PlaylistStatus.STALE;
                        setStatus(status);
                    } else {
                        // Only fresh files are parsed.
                        playlist = playlistStore.readPlaylist(this);
                        status = PlaylistStatus.FRESH;
                        setStatus(status);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException has to be caught before IOException, its superclass, to
                // get NOT_FOUND instead of ERROR_LOADING.
                status = PlaylistStatus.NOT_FOUND;
                setStatus(status);
            } catch (IOException e) {
                e.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
                setStatus(status);
            }
        }
        return playlist;
    }
    /**
     * Saves through a new PlaylistStore and broadcasts PLAYLIST_SAVED with the file name; a null
     * playlist, a missing name or an IOException leads to ERROR_SAVING plus an error broadcast
     * with the file name.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean completedOk = false;
        if ((playlist != null) && (filename != null) && !("".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) {
                try {
                    // An IOException here jumps past completedOk and the saved broadcast.
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    completedOk = true;

                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.mivorio.dev315366.app303239.Radio43816.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(savedIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!completedOk) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Stores the status in the field and under the key readStatus reads; commit is synchronous, so
     * the value is written before the worker continues.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303239.Radio43816.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    //--- Broadcast methods ------------------------------------------------------------------------

    private void broadcastError(String filename, String playlistId) {
        Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction("com.mivorio.dev315366.app303239.Radio43816.PlaylistManager.broadcast.ERROR");
        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The STATUS extra reflects the field, so setStatus must run first; EXPAND errors pass
        // only the playlist id and LOAD and SAVE errors pass only the file name, and null values
        // are left out.
        notLoadedIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            notLoadedIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            notLoadedIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(notLoadedIntent);
    }
}
