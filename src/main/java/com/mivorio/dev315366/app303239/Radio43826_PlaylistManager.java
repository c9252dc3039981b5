/*
 * Loads, expands and saves one playlist held in a static field, and reports each step both as a
 * status persisted in shared preferences and as broadcasts. onHandleIntent runs on the
 * IntentService worker thread and dispatches on the intent action. LOAD reads a file through
 * PlaylistStore and checks its age. EXPAND builds a new playlist from the current one plus four
 * string-array resources, and can save it afterwards. SAVE writes the current playlist to a file.
 * Cancellation arrives through onStartCommand on the main thread, while a job may still be
 * running, so the fields both threads touch are volatile and the static helpers read the persisted
 * status instead of instance state.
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
 * An {@link IntentService} subclass for loading and saving the current Playlist, and
 * expanding playlist files and entries.
 */
public class Radio43826_PlaylistManager extends IntentService {

    /**
     * Name of the preferences file shared by updateStatus, which writes the status, and
     * getStoredStatus, which reads it; public so other components can open the same file.
     */
    public static final String PREFS_NAME = "com.mivorio.dev315366.app303239.Radio43826.PlaylistManager";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, the default LOAD max age when the intent has no max age
     * extra; the int product fits without overflow.
     */
    private static final long TWENTY_FOUR_HOURS = 24 * 60 * 60 * 1000;
    /**
     * Key under which the status enum's name() string is stored; getStoredStatus turns it back
     * with valueOf.
     */
    private static final String PREF_STATUS = "STATUS";

    /**
     * Actions that can be performed by this service
     */
    public static final String ACTION_SAVE = "com.mivorio.dev315366.app303239.Radio43826.PlaylistManager.action.SAVE";
    /**
     * Requires a non-empty EXTRA_FILENAME and optionally takes EXTRA_MAX_AGE_MILLISECS.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev315366.app303239.Radio43826.PlaylistManager.action.LOAD";
    /**
     * Uses the four resource-id extras, and optionally EXTRA_FILENAME with
     * EXTRA_SAVE_AFTER_EXPANDING, against the current playlist.
     */
    public static final String ACTION_EXPAND = "com.mivorio.dev315366.app303239.Radio43826.PlaylistManager.action.EXPAND";
    /**
     * Acted on in onStartCommand before queueing; onHandleIntent ignores it.
     */
    public static final String ACTION_CANCEL = "com.mivorio.dev315366.app303239.Radio43826.PlaylistManager.action.CANCEL";

    /**
     * Broadcast actions this service will send
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303239.Radio43826.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Carries EXTRA_STATUS holding whatever status loadPlaylist left, such as NOT_FOUND, STALE or
     * ERROR_LOADING.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303239.Radio43826.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303239.Radio43826.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Carries the status at the time of sending, plus the filename or playlist id when the caller
     * knows one.
     */
    public static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303239.Radio43826.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303239.Radio43826.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Intent extra parameters
     */
    public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME";
    /**
     * Only takes effect when EXTRA_FILENAME is not the empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * This and the next three resource ids default to 0 when the extra is absent.
     */
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * A value of 0 or less turns off the age check in loadPlaylist.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Always keep track of current playlist as it'll be useful for expanding, saving and other operations
     * on the currently loaded playlist.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Mirrors the persisted status; onDestroy reads it on the main thread while the worker thread
     * writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced on every load and save; onStartCommand and onDestroy mark it CANCELLED from the
     * main thread.
     */
    private volatile PlaylistStore fileStore;
    private volatile PlaylistBuilder expander;
    /**
     * Set only by onStartCommand and never cleared here; LOAD and EXPAND both check it.
     */
    private volatile boolean cancelled;

    public Radio43826_PlaylistManager() {
        // The name given to the worker thread that runs onHandleIntent.
        super("Radio43826_PlaylistManager");
    }

    /**
     * The current Playlist being managed by this service. This can be null.
     * @return the current Playlist, or null
     */
    static Playlist getCurrentPlaylist() {
        // Static, so every instance of this service sees the same playlist, and it stays in place
        // after the service stops, for as long as the process lives.
        return currentPlaylist;
    }

    /**
     * Load the serialised Playlist object from specified file.
     * @param filename The filename of the file containing the serialised Playlist.
     * @param maxAge The maximum allowed age of the file, in milliseconds. After this age the Playlist will not be loaded.
     *  A value of 0 or less means no max age checking will occur.
     * @return A newly created Playlist representing the contents of the file, or null
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

        Playlist result = null;
        // A fresh store per load, so a cancel from onStartCommand targets this read and not an
        // earlier save.
        fileStore = new PlaylistStore();
        if(fileStore != null) {
            try {

                // Starting loading a playlist file
                long now = System.currentTimeMillis();

                // On success this sets fileStore.timestamp, which the age check below uses.
                fileStore.load(this, filename);
                // When cancelled or failed, the method returns null and leaves the status at
                // LOADING as onHandleIntent set it.
                boolean initialFileStoreReadCancelled = fileStore.isCancelled() || fileStore.isFailed();
                if(! initialFileStoreReadCancelled) {
                    // Age of the file relative to the moment the load began.
                    long age = now - fileStore.timestamp;
                    // If a max age has been specified and the loaded playlist is too
                    // old to be used, don't use it
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        // With maxAge 86,400,000 and an age of 90,000,000, the file is STALE; a
                        // negative age, meaning a timestamp in the future, counts as stale too.
                        updateStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // The playlist is deserialised only after the age check passes.
                        result = fileStore.readPlaylist(this);

                        updateStatus(PlaylistStatus.FRESH);
                    }

                }

            } catch (FileNotFoundException e) {
                // No existing playlist
                updateStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException e) {
                // Reached only for IOExceptions other than FileNotFoundException, because the
                // earlier catch takes that subclass and reports NOT_FOUND.
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Read the status persisted in shared preferences.
     *
     * @param context the context used to open the shared preferences
     * @return The current Playlist status as persisted by the PlaylistManager
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context) {

        // Returned when no status has been stored yet.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefs != null && prefs.contains(PREF_STATUS)) {
            String status = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored string is not a constant name.
            result = PlaylistStatus.valueOf(status);
        }

        return result;
    }

    /**
     * Lets other components supply the playlist that EXPAND and SAVE work on.
     */
    static void setCurrentPlaylist(Playlist p) {
        Radio43826_PlaylistManager.currentPlaylist = p;
    }

    /**
     * Save the specified Playlist object as a serialised file.
     * @param playlist The Playlist to be serialised.
     * @param filename The filename under which the serialised Playlist will be saved.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, skips straight to the ERROR_SAVING path at
        // the end.
        if(playlist != null && filename != null && !"".equals(filename)) {
            // While the status is SAVING, onDestroy leaves the store alone, so a write is not cut
            // off.
            updateStatus(PlaylistStatus.SAVING);

            fileStore = new PlaylistStore(playlist);
            if(fileStore == null) {
                return;
            }
            try {

                // An IOException here skips the success broadcast and falls through to the error
                // path.
                fileStore.save(this, filename);

                updateStatus(PlaylistStatus.SAVED);

                Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(intent);

                // Returning here keeps the error status and broadcast below from overwriting the
                // success.
                return;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached for invalid arguments or a failed write; the status must be set first because
        // broadcastError copies it into the intent.
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Update the status of the playlist manager and persist it to shared preferences.
     * @param status the new status
     */
    private void updateStatus(PlaylistStatus status) {

        // Set the internal status
        this.status = status;
        // Also persist to Shared Preferences in order to allow it to be easily queried
        // by external components
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the new status is on disk before any broadcast sent
        // after this call, and receivers that call getStoredStatus see it.
        if(prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if(prefsEdit != null) {
                prefsEdit.putString(PREF_STATUS, status.name());
                prefsEdit.commit();
            }

        }
    }

    /**
     * Callers set the error status first, because it is read from the field here.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * These helpers read the persisted status rather than the field, so they work from any context
     * with no running instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // A running load is cancelled on shutdown, but a save is left to finish.
        if(status != PlaylistStatus.SAVING &&
                fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
            // Cancel the file operation, as no save is in progress
            fileStore.state = CancelState.CANCELLED;
        }

        // An unfinished expansion is cancelled as well.
        if(expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {

            String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                // Persisted before any work, so isLoadingOrExpanding reports true during the read.
                updateStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(
                        EXTRA_FILENAME);
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        TWENTY_FOUR_HOURS);

                if (filename != null && !"".equals(filename)) {

                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // The non-short-circuit | evaluates all three sources; the local name hides
                    // the field, which is read through this.
                    boolean cancelled = this.cancelled | (fileStore != null && fileStore.isCancelled()) | (expander != null && expander.isCancelled());
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {

                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // currentPlaylist changes only on a successful load; the NOT_LOADED
                            // path keeps the previous one.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // status here is the value loadPlaylist set, so receivers can tell stale
                        // from missing.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // A missing or empty filename is reported as a load error without touching any
                    // file.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {

                updateStatus(PlaylistStatus.EXPANDING);

                // A snapshot of the static field, so a concurrent setCurrentPlaylist cannot swap
                // the source mid-build.
                Playlist source = currentPlaylist;
                String sourceId = null;
                if (source != null) {

                    sourceId = source.getId();

                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving happens only if the flag is true and the filename is not the empty
                    // string.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    String[] newFiles = null;
                    String[] newTitles = null;
                    String[] newDescriptions = null;
                    String[] newTrackTypes = null;

                    Playlist result = null;
                    // A cancel that arrived before expansion started ends the job here, without
                    // building.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.getId());
                        return;
                    } else if (source != null) {

                        Resources res = getResources();
                        if (res != null) {
                            // The builder is given the source playlist's id and name.
                            expander = new PlaylistBuilder(source.getId(), source.getName());

                            if (expander != null) {
                                // Each of the four ids must name a string-array resource;
                                // getStringArray throws Resources.NotFoundException otherwise, for
                                // example for the default 0.
                                newFiles = res.getStringArray(filesResId);
                                newTitles = res.getStringArray(titlesResId);
                                newDescriptions = res.getStringArray(descriptionsResId);
                                newTrackTypes = res.getStringArray(trackTypesResId);
                                // Copies the source's tracks, repeat mode, position and playlist
                                // mode, then appends the new tracks from the four parallel arrays.
                                result = expander.setTracks(source.getTracks())
                                        .setRepeatMode(source.getRepeatMode())
                                        .setPosition(source.getCurrentIndex())
                                        .setPlaylistMode(source.getPlaylistMode())
                                        .addTracks(newFiles, newTitles, newDescriptions, newTrackTypes)
                                        .build();
                            }
                        }
                    }

                    // A cancel during the build wins over any result.
                    if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourceId);
                    } else if (result != null) {
                        updateStatus(PlaylistStatus.EXPANDED);

                        if (result != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The expanded playlist replaces the current one before receivers are
                            // told.
                            currentPlaylist = result;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // The save runs after the EXPANDED broadcast and moves the status on to
                        // SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(result, filename);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sourceId);
                    }
                }
                else {
                    // With no current playlist there is nothing to expand.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, sourceId);
                }
            } else if (ACTION_SAVE.equals(action)) {

                // savePlaylist sets SAVING again, but only when its arguments are valid; setting
                // it here covers the invalid-argument path too.
                updateStatus(PlaylistStatus.SAVING);

                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(
                        EXTRA_FILENAME);
                // Saves whatever playlist is current at this moment, which can be null.
                savePlaylist(playlist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // This runs on the main thread, so the flag and the cancellations take effect
                // while the worker thread is still inside a job.
                cancelled = true;

                if (fileStore != null) {
                    fileStore.state = CancelState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Asks the service to stop, which leads to onDestroy and its own cancellation
                // checks.
                stopSelf();
            }
        }

        // The super call still queues the intent, so CANCEL also reaches onHandleIntent, where it
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
