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
 * An {@link android.app.IntentService} subclass for loading (from local storage) and saving (to local storage)
 * a {@link Playlist}. The loaded {@link Playlist} will be a persisted serialised version of a previously saved
 * {@link Playlist}. The saved {@link Playlist} will be the current {@link Playlist}, possibly expanded with
 * entries taken from the app's resources.
 */
public class Radio43792_PlaylistManager extends IntentService {

	/**
	 * The current {@link Playlist} (shared with other {@link IntentService}s and {@link android.app.Activity}s)
	 */
	private static Playlist currentPlaylist;

	/**
	 * The {@link PlaylistStore} that will be used to either load a serialised {@link Playlist} instance from
	 * local storage, or create a serialised version of an existing {@link Playlist} in local storage.
	 */
	private volatile PlaylistStore playlistStore;

	/**
	 * The {@link PlaylistBuilder} that will be used to expand a previously loaded {@link Playlist}.
	 */
	private volatile PlaylistBuilder playlistExpander;

	/**
	 * A structure to record the progress of loading, saving and expanding a {@link Playlist}
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Indicates whether a cancel request has been received by this service.
	 */
	private volatile boolean cancelled;

	/**
	 * IntentService uses this name for its single worker thread. onHandleIntent runs there, while
	 * onStartCommand and onDestroy run on the main thread, which is why the instance fields are
	 * volatile.
	 */
	public Radio43792_PlaylistManager() {
		super("Radio43792_PlaylistManager");
	}

	/**
	 * Return the static {@link #currentPlaylist}
	 *
	 * @return	Return the static instance of the current {@link Playlist}
	 */
	static Playlist getCurrentPlaylist() {
		return Radio43792_PlaylistManager.currentPlaylist;
	}

	/**
	 * Load a previously saved serialised version of a {@link Playlist} instance from local storage.
	 *
	 * @param filename			The name of the file containing the serialised {@link Playlist} instance
	 * @param maxAgeMilliSecs	The maximum age of a {@link Playlist} in milliseconds. If the {@link Playlist}
	 *                        was saved longer ago than this period it will be considered "stale" (unless
	 *                        the maximum age is zero or less).
	 * @return					If the {@link Playlist} was successfully loaded, return the loaded {@link Playlist};
	 *                        otherwise return "null".
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {

		// If a playlist cannot be loaded return null
		Playlist playlist = null;

		// Get an instance of the playlist "store"
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			// Freshness works like this. With now = 10,000 and a stored timestamp of 4,000, age =
			// 6,000, which is stale for a maximum of 5,000 and fresh for 6,000. A timestamp later
			// than now gives a negative age, which also counts as stale. On a cancelled or failed
			// load no status is recorded here.
			try {
				// Get the current time in milliseconds as soon as possible (it's the measure of freshness for the playlist)
				long now = System.currentTimeMillis();

				// Read the serialised playlist from the file
				playlistStore.load(this, filename);

				// If successfully loaded then freshness can be calculated
				if (playlistStore.isCancelled() || playlistStore.isFailed()) {
					// The load was cancelled or failed, so do nothing; playlist will be null
				} else {
					// Calculate age of the playlist
					long age = now - playlistStore.timestamp;
					// If maximum age positive and age less than 0 or greater than the maximum age, then
					// playlist is not fresh
					if ((maxAgeMilliSecs > 0) && ((age < 0) || (age > maxAgeMilliSecs))) {
						// Playlist is not fresh
						setStatus(PlaylistStatus.STALE);
					} else {
						// Playlist is fresh, so populate return value with instance of playlist
						playlist = playlistStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// The file containing the serialised playlist does not exist so don't return a playlist
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first.
				// Any other I/O failure ends up here.
				e.printStackTrace();
				// Don't return a playlist
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		// Return a playlist (if successfully loaded and still fresh), otherwise null
		return playlist;
	}

	/**
	 * Get the {@link PlaylistStatus} from shared preferences, as last recorded by {@link #setStatus(PlaylistStatus)}.
	 *
	 * @param context           The {@link ContextWrapper} from which to get shared preferences
	 * @return	If successful, return the {@link PlaylistStatus} that was set; otherwise return
	 * {@link PlaylistStatus#UNKNOWN}.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {

		// Set the default return value to unknown
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// Get hold of the preferences for this app
		SharedPreferences playlistManagerPreferences = context.getSharedPreferences("com.mivorio.dev315366.app303239.Radio43792.PlaylistManager", Context.MODE_PRIVATE);
		// The contains check returns UNKNOWN when no status was ever written. The stored string
		// must be an exact PlaylistStatus constant name, because valueOf throws
		// IllegalArgumentException for anything else. This preferences file is specific to
		// Radio43792, so its status is independent of other managers.
		if ((playlistManagerPreferences != null) && playlistManagerPreferences.contains("STATUS")) {
			// Get the playlist status that was set by whoever last set it
			status = PlaylistStatus.valueOf(playlistManagerPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		// Return the status
		return status;
	}

	/**
	 * Set the static current {@link Playlist} that can be accessed by other parts of the app.
	 *
	 * @param playlist	The current {@link Playlist}
	 */
	static void setCurrentPlaylist(Playlist playlist) {

		// This replaces the playlist seen by every caller of getCurrentPlaylist. It is held in
		// memory only and is not written to storage.
		Radio43792_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Save a {@link Playlist} to local storage as a serialised instance of {@link Playlist}.
	 *
	 * @param playlist 	The source of the {@link Playlist}
	 * @param filename	The name of the file to contain the serialised {@link Playlist} instance
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Save the current playlist as a serialised instance in local storage
		if ((playlist == null) || (filename == null) || "".equals(filename)) {
			// Nothing to save, so record the error
			setStatus(PlaylistStatus.ERROR_SAVING);
			// Broadcast error message to inform client of error
			broadcastError(filename, null);
		} else {
			// Save a record that a save is in progress
			setStatus(PlaylistStatus.SAVING);
			// Create a store for the playlist and write it to the file
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore != null) {
				try {
					// SAVED is recorded only if save returns without throwing. An IOException
					// leaves ERROR_SAVING as the last status.
					playlistStore.save(this, filename);
					// Save a record that a save has succeeded
					setStatus(PlaylistStatus.SAVED);

					// The playlist has been saved, so broadcast a notification to inform the client
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev315366.app303239.Radio43792.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The FILENAME extra key has no Radio43792 prefix, unlike the action strings.
					// It is the same key every request and broadcast here uses.
					broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
					// Save a record that a save attempt failed
					setStatus(PlaylistStatus.ERROR_SAVING);
					// Broadcast error message to inform client of error
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Save a record of the status of the current load/save/expand operation
	 */
	private void setStatus(PlaylistStatus status) {
		// Set the internal record of the status
		this.status = status;

		// Get hold of the shared preferences and record the status so other classes will be able to access it
		SharedPreferences playlistManagerPreferences = getSharedPreferences("com.mivorio.dev315366.app303239.Radio43792.PlaylistManager", Context.MODE_PRIVATE);
		if (playlistManagerPreferences != null) {
			SharedPreferences.Editor playlistManagerPreferencesEditor = playlistManagerPreferences.edit();
			if (playlistManagerPreferencesEditor != null) {
				playlistManagerPreferencesEditor.putString("STATUS", status.name());
				// commit writes synchronously, so the status is on disk before this returns and
				// readStatus in another component sees it straight away.
				playlistManagerPreferencesEditor.commit();
			}
		}
	}

	/**
	 * Broadcasts the current status when a playlist cannot be loaded, saved or expanded (so the client is aware of the error)
	 */
	private void broadcastError(String filename, String playlistId) {
		// Broadcast the status so the client is aware of the error
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev315366.app303239.Radio43792.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// This reads the status field, so callers must call setStatus before broadcastError for
		// the intended status to be reported.
		broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			// Add the filename to the broadcast intent
			broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			// Add the playlist id to the broadcast intent
			broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Utility function to determine if the playlist manager is currently expanding a {@link Playlist}
	 *
	 * @param context	The {@link ContextWrapper} from which to get shared preferences
	 * @return			Return "true" if the recorded status is expanding, otherwise
	 * "false" (ie. it might be saving, loading or idle).
	 */
	static boolean isExpanding(ContextWrapper context) {

		// Return whether the recorded status is expanding
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Utility function to determine if the playlist manager is currently loading or expanding a {@link Playlist}
	 *
	 * @param context	The {@link ContextWrapper} from which to get shared preferences
	 * @return			Return "true" if the recorded status is loading or expanding, otherwise
	 * "false" (ie. it might be saving or idle).
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {

		// Return whether the recorded status is loading or expanding
		PlaylistStatus status = readStatus(context);
		// This is the last status written. It persists in shared preferences, so it reflects the
		// most recent recorded step rather than a live check of the worker thread.
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Utility function to determine if the playlist manager is currently saving or expanding a {@link Playlist}
	 *
	 * @param context	The {@link ContextWrapper} from which to get shared preferences
	 * @return			Return "true" if the recorded status is saving or expanding, otherwise
	 * "false" (ie. it might be loading or idle).
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {

		// Return whether the recorded status is saving or expanding
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * The Service has been created
	 */
	@Override
	public void onCreate() {
		// Perform the Service initialisation
		super.onCreate();
	}

	/**
	 * The Service is about to be destroyed
	 */
	@Override
	public void onDestroy() {

		// If in the process of doing anything other than saving, and
		// the store is active, then cancel it
		// (a save in progress is left to complete)
		if (status != PlaylistStatus.SAVING) {
			// The store is cancelled only while it is running or pending. During SAVING it is left
			// alone so that a partial write is not abandoned.
			if ((playlistStore != null) && (playlistStore.isRunning() || playlistStore.isPending())) {
				// Cancel the store
				playlistStore.state = CancelState.CANCELLED;
			}
		}

		if ((playlistExpander != null) && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			// Cancel the expansion
			playlistExpander.cancel();
		}

		// Perform the actual clean up operations
		super.onDestroy();
	}

	/**
	 * The {@link android.app.Service} has been requested to perform a task. Depending on the type of task, this will
	 * be to load a playlist from local storage, to save the current playlist to local storage, or to
	 * expand the current playlist with entries from the app's resources.
	 *
	 * @param intent	The Intent to use to identify the action to be performed
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app303239.Radio43792.PlaylistManager.action.LOAD".equals(action)) {

				// Save a record that a load is in progress
				setStatus(PlaylistStatus.LOADING);

				// Check that a filename has been specified
				final String filename = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME");
				// The default maximum age is one day: 24 * 60 * 60 * 1000 = 86,400,000 ms. This
				// fits in int arithmetic before being widened to long. A value of zero or less
				// disables the staleness check in loadPlaylist.
				final long maxAgeMilliSecs = intent.getLongExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
				if ((filename != null) && !"".equals(filename)) {
					// Attempt to load the playlist
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

					// If the service or any of its operations has been cancelled, stop processing
					if (cancelled || ((playlistStore != null) && playlistStore.isCancelled()) || ((playlistExpander != null) && playlistExpander.isCancelled())) {
						// Load operation has been cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);

						// Broadcast the filename so the client knows the load operation was cancelled
						broadcastError(filename, null);
					} else if (playlist != null) {
						// Stash a copy of the playlist in the static variable
						if (playlist != null) {
							// The playlist has been loaded, so broadcast a notification to inform the client
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev315366.app303239.Radio43792.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static is assigned before sendBroadcast so that a receiver
							// calling getCurrentPlaylist sees the newly loaded playlist.
							Radio43792_PlaylistManager.currentPlaylist = playlist;
							broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// Broadcast the filename so the client knows the load operation failed
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev315366.app303239.Radio43792.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// This STATUS is whatever loadPlaylist last recorded: STALE, NOT_FOUND or
						// ERROR_LOADING. It stays LOADING when the store reported failure without
						// throwing.
						broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					// Filename isn't valid so inform the client
					setStatus(PlaylistStatus.ERROR_LOADING);
					// The filename may be null here. broadcastError then omits the FILENAME extra
					// and sends only STATUS.
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev315366.app303239.Radio43792.PlaylistManager.action.EXPAND".equals(action)) {
				// Expand the current playlist
				boolean saveAfterExpanding = false;

				// Save a record that an expand operation is in progress
				setStatus(PlaylistStatus.EXPANDING);

				// Attempt to expand the playlist
				Playlist expandedPlaylist = null;
				// The static is read once, so a concurrent setCurrentPlaylist does not change the
				// source partway through this expansion.
				Playlist sourcePlaylist = Radio43792_PlaylistManager.currentPlaylist;
				if (sourcePlaylist != null) {
					String playlistId = sourcePlaylist.getId();
					// Resources needed to expand a playlist (retrieved from the intent)
					int filesResId = intent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					// A null filename does not block saveAfterExpanding, because "".equals(null)
					// is false. In that case savePlaylist records ERROR_SAVING and broadcasts
					// ERROR after the expansion broadcast.
					String filename = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME");
					// Check if the expanded playlist should be saved
					if (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
						// Save the expanded playlist
						saveAfterExpanding = true;
					}

					// If the service has been cancelled, stop processing
					if (cancelled) {
						// Expand operation has been cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// Broadcast the playlist id so the client knows the expand operation was cancelled
						broadcastError(null, sourcePlaylist.getId());
						return;
					} else if (sourcePlaylist != null) {
						// Get hold of the Android resources needed to expand the playlist
						Resources resources = getResources();
						if (resources != null) {
							// Create a playlist builder
							playlistExpander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getName());
							if (playlistExpander != null) {
								// Collect the resources needed to expand a playlist
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								// Now expand the playlist
								expandedPlaylist = playlistExpander
									.setTracks(sourcePlaylist.getTracks())
									.setDescription(sourcePlaylist.getDescription())
									.setImageUrl(sourcePlaylist.getImageUrl())
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
							}
						}
					}

					// If the expansion process was cancelled, or failed, deal with it
					if ((playlistExpander != null) && playlistExpander.isCancelled()) {
						// Expansion has been cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// Broadcast the playlist id so the client knows the expansion operation was cancelled
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						// Record that the expansion succeeded
						setStatus(PlaylistStatus.EXPANDED);

						// Stash a copy of the playlist in the static variable
						if (expandedPlaylist != null) {
							// The playlist has been expanded, so broadcast a notification to inform the client
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev315366.app303239.Radio43792.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static is replaced before the broadcast, so receivers read the
							// expanded playlist. Any save happens afterwards, so PLAYLIST_EXPANDED
							// is always sent before PLAYLIST_SAVED or ERROR.
							Radio43792_PlaylistManager.currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}

						// Check if the expanded playlist should be saved
						if (saveAfterExpanding) {
							// savePlaylist overwrites the EXPANDED status with SAVING, then SAVED
							// or ERROR_SAVING.
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						// Broadcast the playlist id so the client knows the expand operation failed
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// There is no current playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// With no current playlist there is no id to report, so the ERROR broadcast
					// carries only STATUS.
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev315366.app303239.Radio43792.PlaylistManager.action.SAVE".equals(action)) {
				// Save the current playlist
				setStatus(PlaylistStatus.SAVING);

				// This saves whatever the static currentPlaylist holds at this moment. If it is
				// null, savePlaylist records ERROR_SAVING.
				savePlaylist(Radio43792_PlaylistManager.currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev315366.app303239.Radio43792.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand

			}
		}
	}

	/**
	 * When the {@link android.app.Service} is started, check if an {@link Intent} was specified to cancel a current
	 * load/save/expand operation.
	 *
	 * @param intent			The Intent to use to identify the action to be performed
	 * @param flags				Additional data about the request
	 * @param startId			A unique integer representing this specific request to start
	 * @return					The value returned by the superclass
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If the service is being passed a cancellation command, cancel the current operations
		if ((intent != null) && "com.mivorio.dev315366.app303239.Radio43792.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// Cancel any current load/save/expand operation by setting the cancelled flag to true
			cancelled = true;

			// Cancel the playlist store
			if (playlistStore != null) {
				// The store's state is set directly. The cancelled flag above is never cleared, so
				// every later LOAD or EXPAND handled by this instance takes its cancelled branch.
				playlistStore.state = CancelState.CANCELLED;
			}
			if (playlistExpander != null) {
				// Cancel the expansion
				playlistExpander.cancel();
			}

			// Stop the service
			stopSelf();
		}

		// The CANCEL intent is still queued by the superclass and later reaches onHandleIntent,
		// where it matches no work. The cancel itself has already taken effect here on the main
		// thread, while an earlier intent may still be running on the worker thread.
		return super.onStartCommand(intent, flags, startId);
	}

}
