/*
 * An IntentService that loads, expands and saves a playlist on its worker thread and reports each
 * outcome by broadcast. It also stores a status name in private shared preferences, so other
 * components can poll it through the static getStatus, isLoading, isExpanding and isSaving
 * helpers. LOAD reads a file through PlaylistStore, checks its age and publishes the result in the
 * static currentPlaylist. EXPAND rebuilds that playlist with PlaylistBuilder, adding tracks from
 * four string-array resources, and can save the result afterwards; SAVE writes currentPlaylist to
 * a file. CANCEL is acted on in onStartCommand on the main thread, which is why status, storage
 * and expander are volatile.
 */
package com.mivorio.dev315366.app303239;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio43829_PlaylistManager extends IntentService {

    /**
     * Mirrors the last value passed to setStatus; broadcastError and the not-loaded broadcast read
     * it to tell receivers why an operation ended.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore storage;
    private volatile PlaylistBuilder expander;
    private volatile boolean cancelled;

    /**
     * Shared across all intents and readable elsewhere in the package: LOAD and EXPAND replace it,
     * while EXPAND and SAVE start from it.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    public Radio43829_PlaylistManager() {
        super("Radio43829_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store that is still writing is left alone while the status is SAVING, so a save can
        // finish; a pending or running load is marked cancelled, and an active builder is always
        // cancelled.
        if ( (status != PlaylistStatus.SAVING)
             && (storage != null)
             && (storage.isPending() || storage.isRunning()) ) {
            storage.state = CancelState.CANCELLED;
        }
        if ( (expander != null) && (expander.isPending() || expander.isRunning()) ) {
            expander.cancel();
        }
        super.onDestroy();
    }
    /**
     * Uses commit rather than apply, so the status is on disk before the next step runs and a
     * getStatus call from another component sees it at once.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences shared = getSharedPreferences("com.mivorio.dev315366.app303239.Radio43829.PlaylistManager",
MODE_PRIVATE);
        if (shared != null) {
            SharedPreferences.Editor editor = shared.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }
    /**
     * Returns UNKNOWN when no status has been stored yet; a stored string that names no constant
     * would make valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences shared = context.getSharedPreferences("com.mivorio.dev315366.app303239.Radio43829.PlaylistManager",
                MODE_PRIVATE);
        if ( (shared != null) && shared.contains("STATUS") ) {
            result = PlaylistStatus.valueOf( shared.getString("STATUS", PlaylistStatus.UNKNOWN.name()) );
        }
        return result;
    }
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // EXPANDING counts as loading here and as saving in isSaving, so during an expand both
        // helpers return true.
        return ( (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING) );
    }
    static boolean isExpanding(ContextWrapper context) {
        return ( getStatus(context) == PlaylistStatus.EXPANDING );
    }
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ( (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING) );
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app303239.Radio43829.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (storage != null) {
                    storage.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The superclass queues every intent, CANCEL included, for onHandleIntent, which ignores
        // it.
        return( super.onStartCommand(intent, flags, startId) );
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app303239.Radio43829.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME");
                // The default maximum age is 86400000 ms, which is 24 hours.
                final long maxAge = intent.getLongExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A missing or empty filename skips loading and reports ERROR_LOADING.
                if ((filename != null) && ! "".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked only after loadPlaylist returns, so a cancelled load
                    // reports CANCELLED_LOADING even if it produced a playlist.
                    if (cancelled || ((storage != null) && storage.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent playlistLoaded = new Intent();
                                playlistLoaded.setAction("com.mivorio.dev315366.app303239.Radio43829.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced before the broadcast goes out,
                                // so receivers can call getCurrentPlaylist straight away.
                                currentPlaylist = playlist;
                                playlistLoaded.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME",
                                        filename);
                                sendBroadcast(playlistLoaded);
                            }
                        }
                        else {
                            // A null playlist here carries whatever status loadPlaylist left, for
                            // example STALE or NOT_FOUND.
                            Intent playlistNotLoaded = new Intent();
                            playlistNotLoaded.setAction("com.mivorio.dev315366.app303239.Radio43829.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            playlistNotLoaded.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS", status.name());
                            playlistNotLoaded.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME",
                                    filename);
                            sendBroadcast(playlistNotLoaded);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.mivorio.dev315366.app303239.Radio43829.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.getId();
                    // A resource ID that is absent from the intent defaults to 0.
                    int filesId = intent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID",
                            0);
                    int titlesId = intent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID",
                            0);
                    int descriptionsId = intent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0);
                    int typesId = intent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0);
                    String output = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME");
                    boolean saveOnceExpanded = false;
                    // The save step needs both the flag and an output name that is not empty; a
                    // null output passes this check, but savePlaylist then rejects it with
                    // ERROR_SAVING.
                    if ( ! "".equals(output)
                         && intent.getBooleanExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false) ) {
                        saveOnceExpanded = true;
                    }
                    Playlist expanded = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    }
                    else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Kept in a field so that onStartCommand and onDestroy can cancel the
                            // build while it is running.
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] files = res.getStringArray(filesId);
                                String[] titles = res.getStringArray(titlesId);
                                String[] descriptions = res.getStringArray(descriptionsId);
                                String[] types = res.getStringArray(typesId);
                                // Starts from the current playlist's description, image and
                                // tracks, then appends entries built from the four resource
                                // arrays.
                                expanded = expander.setDescription(playlist.getDescription())
                                        .setImageUrl(playlist.getImageUrl())
                                        .setTracks(playlist.getTracks())
                                        .addTracks(files, titles, descriptions, types)
                                        .build();
                            }
                        }
                    }
                    // Cancellation is checked before the result, so a build that was cancelled
                    // reports CANCELLED_EXPANDING even if it returned a playlist.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null) {
                            Intent playlistExpanded = new Intent();
                            playlistExpanded.setAction("com.mivorio.dev315366.app303239.Radio43829.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expanded;
                            playlistExpanded.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.PLAYLIST_ID",
                                    expanded.getId());
                            sendBroadcast(playlistExpanded);
                        }
                        // Saving comes after the expanded broadcast, so the status moves on from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveOnceExpanded) {
                            savePlaylist(expanded, output);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // There is no current playlist to expand, so the error carries neither a
                    // filename nor an ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.mivorio.dev315366.app303239.Radio43829.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME");
                // A null currentPlaylist or a missing filename ends in ERROR_SAVING inside
                // savePlaylist.
                savePlaylist(playlist, filename);
            }
            else if ("com.mivorio.dev315366.app303239.Radio43829.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand, before queued intents run.
            }
        }
    }

    /**
     * The time is read before the load, so the age excludes time spent loading. Example: maxAge
     * 86400000 and a timestamp 90000000 ms before now give an age of 90000000, which is over the
     * limit, so the result is STALE and null. A negative age, from a timestamp in the future, is
     * also stale, and a maxAge of 0 or less turns the check off.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;
        // Stored in the field so that a CANCEL arriving during load can mark it cancelled.
        storage = new PlaylistStore();
        if (storage != null) {
            try {
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                // If the store was cancelled or failed, the result stays null and the status is
                // not changed here.
                if (! (storage.isCancelled() || storage.isFailed()) ) {
                    long age = now - storage.timestamp;
                    if ( (maxAge > 0)
                        && ( (age < 0) || (age > maxAge) ) ) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        result = storage.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        // A null playlist or a null or empty filename skips the write, leaving saved false, so
        // ERROR_SAVING is broadcast.
        if ( (playlist != null) && (filename != null) && ! "".equals(filename) ) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces any earlier store in the field; onDestroy does not cancel it while the
            // status is SAVING.
            storage = new PlaylistStore(playlist);
            if (storage == null) { return; }
            try {
                storage.save(this, filename);
                saved = true;
                setStatus(PlaylistStatus.SAVED);
                Intent savedIntent = new Intent();
                savedIntent.setAction("com.mivorio.dev315366.app303239.Radio43829.PlaylistManager.broadcast.PLAYLIST_SAVED");
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(savedIntent);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Both a rejected input and an IOException during save reach this error path.
        if ( ! saved ) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The status extra reads the field, so callers set the status first; the filename and ID
     * extras are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.mivorio.dev315366.app303239.Radio43829.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS",
                status.name());
        if (filename != null) {
            errorIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME",
                    filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId);
        }
        sendBroadcast(errorIntent);
    }
}
