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
 * An [IntentService] subclass for managing playlist operations in a background thread. This service
 * should be started when any Activity requires Playlist save, expand or load operations.
 * Requests are handled one at a time.
 * As each operation progresses, the current playlist manager state is stored in the <code>status</code> member
 * and in shared preferences, and results are broadcast to any interested receivers.
 */
public class Radio43817_PlaylistManager extends IntentService {
	/*********************************************************************************
	                                       Vars
	 ********************************************************************************/
	/********************************** Members *********************************/
    private volatile PlaylistStore fileStore;
    private volatile PlaylistBuilder expander;
    /**
     * Set on the main thread by onStartCommand and read on the worker thread by onHandleIntent,
     * which is why it is volatile.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value written by setStatus. broadcastError reads this field, so callers set
     * the status before broadcasting an error.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /********************************** In-memory *********************************/
    private static Playlist playlist;
	
	/*********************************************************************************
							Fuctor Stuff - Ctors, Accessors, Dtors, etc.
	 ********************************************************************************/
	public Radio43817_PlaylistManager() {
		// The name is given to the IntentService worker thread that runs onHandleIntent.
		super("Radio43817_PlaylistManager");
	}
	
	/**
	 * The playlist is static, so it outlives this service instance. EXPAND and SAVE work on
	 * whatever it holds.
	 */
	static Playlist getPlaylist() {
		return playlist;
	}

    /**
     * Create a playlist by loading the specified file
     * @param filename the full filename to load
     * @param maxAgeMilliSecs the maximum age in mS. If the cached file is older than this then
     * nothing is loaded and the status is set to stale. Use 0 or < 0 to ignore cache age.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist loadedFile = null;

        fileStore = new PlaylistStore();
        if (fileStore != null) {
            try {
                // Taken before load so the age is measured from when loading began.
                final long now = System.currentTimeMillis();
                // If the store then reports cancelled or failed, null is returned and the caller's
                // LOADING status is left unchanged.
                fileStore.load(this, filename);
                // Check if cancelled or failed
                if (fileStore.isCancelled() || fileStore.isFailed()) {
                    // Then do nothing
                } else { // Continue
                    // With no age limit the file is used however old it is, even with a timestamp
                    // in the future.
                    if (maxAgeMilliSecs <= 0) {
                        // Always use local file
                        loadedFile = fileStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // If cache age is within specified ranges then load cached
                        long age = now - fileStore.timestamp;
                        // Example: with the default limit of 86400000 ms and a file saved one hour
                        // ago, age is 3600000 and the cache is FRESH. A timestamp later than now
                        // gives a negative age and counts as STALE.
                        if ((age >= 0) && (age <= maxAgeMilliSecs)) {
                            loadedFile = fileStore.readPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        } else {
                            // File is out-of-date
                            setStatus(PlaylistStatus.STALE);
                        }
                    }
                }
            } catch (FileNotFoundException fnfEx) {
                // FileNotFoundException is a subclass of IOException, so this catch must stay
                // ahead of the general one or the compiler rejects it as unreachable.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // Null whenever the file was missing, unreadable, stale, cancelled or failed; the status
        // tells which.
        return loadedFile;
    }

    /**
     * Statically get the current playlist status as stored in shared preferences.
     * @param contextWrapper a Context or any subclass thereof.
     * @return the current status of this class or {@link PlaylistStatus#UNKNOWN} if none.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        // Defaults to UNKNOWN when nothing has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =contextWrapper.getSharedPreferences("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                // Only names written by setStatus are expected; Enum.valueOf throws
                // IllegalArgumentException for any other string.
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }
	
	static void setPlaylist(Playlist playlist) {
		// The caller's object itself becomes the shared in-memory playlist.
		Radio43817_PlaylistManager.playlist = playlist;
	}

    /**
     * Save the specified playlist to a raw file
     * @param playlist posted playlist or null
     * @param filename filename or null
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, a null filename or an empty filename skips straight to ERROR_SAVING and
        // an error broadcast.
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistStore(playlist);
            if (fileStore != null) {
                try {
                    fileStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                    // Returning here keeps a successful save from falling through to the error
                    // path below.
                    return;
                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                }
            }
        }
        // Fall-through
        setStatus(PlaylistStatus.ERROR_SAVING);
        // filename may be null here; the error broadcast then has no FILENAME extra.
        broadcastError(filename, null);
    }

    /**
     * Store the current status. This is stored in a field as well as in shared preferences.
     *
     * @param status value to set
     */
    private void setStatus(PlaylistStatus status) {
        // The field is updated first, so broadcasts sent by this thread carry the new value.
        this.status = status;
        // Store in preferences
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so the static status queries see the new value once
                // setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Broadcast an error status
     * @param filename if applicable else null
     * @param playlistId if applicable else null
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // STATUS is always present on error broadcasts; FILENAME and PLAYLIST_ID are present only
        // when not null.
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Determine whether a playlist is currently being expanded. Note the status is backed in
     * Shared Preferences so it is available across service runs.
     * @param context Activity or app context
     * @return true if so else false
     */
    static boolean isExpanding (ContextWrapper context) {
        // Reads the persisted value, so it answers without a running instance and reflects the
        // last status any instance wrote.
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Query whether the manager is currently loading OR expanding, as stored in shared preferences.
     * @param context Activity or app context
     * @return true if loading or expanding else false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Query whether the manager is currently saving OR expanding, as stored in shared preferences.
     * @return true if saving or expanding else false.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

    /**
     * Saving is excluded so a file write already underway runs to the end. The store and builder
     * are cancelled only when started or running.
     */
    @Override
    public void onDestroy() {
        // Cancel any loading or expanding in progress; saving is left to finish
        if ((status != PlaylistStatus.SAVING) && (fileStore != null) && ((fileStore.isPending()) || (fileStore.isRunning()))) {
            fileStore.state = CancelState.CANCELLED;
        }
        if (expander != null) {
            if ((expander.isPending()) || (expander.isRunning())) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action;

        if (intent != null) {
            action = intent.getAction();
            if ("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager.action.LOAD".equals(action)) {
                // Set before the filename is checked, so a status query during the request reports
                // LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME");
                // The default age limit is 86400000 ms, which is 24 hours. A value of 0 or less
                // loads the file regardless of age.
                long maxAge = intent.getLongExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if ((filename != null) && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked before the result, so a cancel wins even when a
                    // playlist was loaded.
                    if ((cancelled) || ((fileStore != null) && (fileStore.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent intentToSend = new Intent();
                                intentToSend.setAction("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intentToSend.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced before the broadcast, so
                                // receivers calling getPlaylist see the new one.
                                setPlaylist(playlist);
                                intentToSend.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(intentToSend);
                            }
                        } else {
                            // Could not load playlist
                            Intent intentToSend = new Intent();
                            intentToSend.setAction("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intentToSend.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status loadPlaylist left: STALE, NOT_FOUND,
                            // ERROR_LOADING, or still LOADING when the store reported failure.
                            intentToSend.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS", status.name());
                            intentToSend.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intentToSend);
                        }
                    }
                } else {
                    // Invalid filename - error
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // We will expand whatever playlist is in-memory
                Playlist playlistToExpand = getPlaylist();
                // Expansion works only on the shared in-memory playlist, so a LOAD or setPlaylist
                // must fill it first. Otherwise the error broadcast carries no ids.
                if (playlistToExpand != null) {
                    String playlistId = playlistToExpand.getId(), filename = null;
                    // Each id must name a string array resource; a missing extra defaults to 0.
                    int filesRid = intent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesRid = intent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsRid = intent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesRid = intent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    boolean save = false;
                    filename = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME");
                    // A null filename also passes this check. savePlaylist then rejects it and
                    // reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        save = intent.getBooleanExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                        return;
                    } else {
                        // Get playlist resources
                        if (playlistToExpand != null) {
                            // Get resources for playlist files and titles
                            Resources resources = getResources();
                            if (resources != null) {
                                // All good, create playlist for the tracks
                                expander = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getName());
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesRid);
                                    String[] titles = resources.getStringArray(titlesRid);
                                    String[] descriptions = resources.getStringArray(descriptionsRid);
                                    String[] trackTypes = resources.getStringArray(trackTypesRid);
                                    expandedPlaylist = expander.setDescription(playlistToExpand.getDescription())
                                            .setImageUrl(playlistToExpand.getImageUrl())
                                            .addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // A cancel that arrives while the builder runs is reported as
                    // CANCELLED_EXPANDING, not as a result or an error.
                    if ((expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            // Broadcast results
                            setStatus(PlaylistStatus.EXPANDED);
                            // EXPANDED is set and broadcast before any save, so receivers get the
                            // expanded playlist even if saving later fails.
                            if (expandedPlaylist != null) {
                                Intent intentToSend = new Intent();
                                intentToSend.setAction("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                intentToSend.addCategory(Intent.CATEGORY_DEFAULT);
                                setPlaylist(expandedPlaylist);
                                intentToSend.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.PLAYLIST_ID", (expandedPlaylist != null) ? expandedPlaylist.getId() : null);
                                sendBroadcast(intentToSend);
                            }
                            // Save expanded playlist if we are told to, and it is not null
                            if ((save) && (expandedPlaylist != null)) {
                                // Moves the status on to SAVING and then SAVED or ERROR_SAVING,
                                // each with its own broadcast.
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // Invalid playlist to expand - error
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again itself. It saves whatever shared playlist is held
                // and reports ERROR_SAVING if there is none.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getPlaylist(), intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

	/**
	 * Handles command from calling activity; a cancel request stops any work in progress and the service
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Set flag on cancellation
		if ((intent != null) && ("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
            // Runs on the main thread as each start request arrives, before the intent is queued,
            // so it reaches the operation the worker thread is running now.
            cancelled = true;
			if (fileStore != null) {
                fileStore.state = CancelState.CANCELLED;
            }
            if (expander != null)
                expander.cancel();
            // stopSelf without a start id ends the service even with further requests queued.
            stopSelf();
		}
		// The CANCEL intent is still queued, and onHandleIntent takes no action on it.
		return super.onStartCommand(intent, flags, startId);
	}
}
