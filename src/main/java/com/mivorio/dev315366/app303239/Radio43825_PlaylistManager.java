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
public class Radio43825_PlaylistManager extends IntentService {

	/**
	 * Each manager class keeps its status in its own preferences file, so status queries made
	 * through this class never see the other manager's state.
	 */
	public static final String PREFS_NAME = "com.mivorio.dev315366.app303239.Radio43825.PlaylistManager";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms. This fits in int before being widened to long, and is
	 * the LOAD max age when the intent carries none.
	 */
	private static final long TWENTY_FOUR_HOURS = 24 * 60 * 60 * 1000;
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Actions that can be performed by this service
	 */
	public static final String ACTION_SAVE = "com.mivorio.dev315366.app303239.Radio43825.PlaylistManager.action.SAVE";
	public static final String ACTION_LOAD = "com.mivorio.dev315366.app303239.Radio43825.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev315366.app303239.Radio43825.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.mivorio.dev315366.app303239.Radio43825.PlaylistManager.action.CANCEL";

	/**
	 * Broadcast actions this service will send
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303239.Radio43825.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303239.Radio43825.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303239.Radio43825.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303239.Radio43825.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303239.Radio43825.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/**
	 * Intent extra parameters
	 */
	public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Always keep track of current playlist as it'll be useful for expanding, saving and other operations
	 * on the currently loaded playlist.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * These fields are written by onStartCommand on the main thread and read by onHandleIntent on
	 * the worker thread, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore fileStore;
	private volatile PlaylistBuilder expander;
	private volatile boolean cancelled;

	public Radio43825_PlaylistManager() {
	    // The name is given to the IntentService worker thread.
	    super("Radio43825_PlaylistManager");
	}

	/**
	 * The current Playlist being managed by this service. This can be null.
	 * @return the current Playlist, or null
	 */
	static Playlist getCurrentPlaylist() {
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
		fileStore = new PlaylistStore();
		if(fileStore != null) {
			try {
				
				// Starting loading a playlist file
				long now = System.currentTimeMillis();

				fileStore.load(this, filename);
				// A cancelled read returns null without changing status. The caller detects the
				// cancel itself and reports CANCELLED_LOADING.
				boolean initialFileStoreReadCancelled = fileStore.isCancelled() || fileStore.isFailed();
				if(! initialFileStoreReadCancelled) {
					// now was taken before the load, so age counts from when loading began. With
					// maxAge 86,400,000 and a timestamp 90,000,000 ms before now, the file is
					// STALE. A timestamp after now gives a negative age, which is also STALE when
					// maxAge > 0.
					long age = now - fileStore.timestamp;
					// If a max age has been specified and the loaded playlist is too
					// old to be used, don't use it
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						updateStatus(PlaylistStatus.STALE);
					}
					else {
						// Status becomes FRESH only after readPlaylist returns. An IOException
						// from it skips this and ends as ERROR_LOADING.
						result = fileStore.readPlaylist(this);

						updateStatus(PlaylistStatus.FRESH);
					}
					
				}
				
			} catch (FileNotFoundException e) {
				// No existing playlist
				updateStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException e) {
				// FileNotFoundException is a subclass of IOException and is caught first, so a
				// missing file yields NOT_FOUND rather than ERROR_LOADING.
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

		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains(PREF_STATUS)) {
			String status = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException if the stored text is not the name of a
			// PlaylistStatus constant.
			result = PlaylistStatus.valueOf(status);
		}

		return result;
	}

	static void setCurrentPlaylist(Playlist p) {
		Radio43825_PlaylistManager.currentPlaylist = p;
	}

	/**
	 * Save the specified Playlist object as a serialised file.
	 * @param playlist The Playlist to be serialised.
	 * @param filename The filename under which the serialised Playlist will be saved.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null or empty filename, or an IOException from save all fall through
		// to ERROR_SAVING and an error broadcast.
		if(playlist != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);

            fileStore = new PlaylistStore(playlist);
			if(fileStore == null) {
				return;
			}
			try {
				
				fileStore.save(this, filename);

				updateStatus(PlaylistStatus.SAVED);

				Intent intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(intent);
				
				return;
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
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
		if(prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if(prefsEdit != null) {
				prefsEdit.putString(PREF_STATUS, status.name());
				// commit writes synchronously, so the static status queries read the new value as
				// soon as this returns.
				prefsEdit.commit();
			}

		}
	}

	private void broadcastError(String filename, String playlistId) {

		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This carries whatever status was set last, so callers update the status first to say
		// which failure occurred.
		intent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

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

		// While SAVING the store is left alone, so a destroy does not cut off a write.
		if(status != PlaylistStatus.SAVING &&
				fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
			// Cancel the file operation, as no save is in progress
			fileStore.state = CancelState.CANCELLED;
		}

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

				updateStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(
						EXTRA_FILENAME);
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        TWENTY_FOUR_HOURS);

				if (filename != null && !"".equals(filename)) {

					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

					// Any of the three cancel sources marks the load as cancelled, including a
					// cancel that arrived before this intent began.
					boolean cancelled = this.cancelled | (fileStore != null && fileStore.isCancelled()) | (expander != null && expander.isCancelled());
					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {

						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// status holds what loadPlaylist set, such as STALE, NOT_FOUND or
						// ERROR_LOADING, which tells receivers why nothing was loaded.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {

				updateStatus(PlaylistStatus.EXPANDING);

				// This is a snapshot of the shared playlist. Later changes to currentPlaylist do
				// not affect this expansion.
				Playlist source = currentPlaylist;
				String sourceId = null;
				if (source != null) {

					sourceId = source.getId();

					// 0 is the default when an extra is absent. All four array ids must be
					// supplied for getStringArray to find them.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// "".equals(null) is false, so a missing filename still enables saving.
					// savePlaylist then rejects it with ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					String[] newFiles = null;
					String[] newTitles = null;
					String[] newDescriptions = null;
					String[] newTrackTypes = null;

					Playlist result = null;
					// cancelled is never cleared in this service instance, so after a CANCEL every
					// later EXPAND it handles ends here.
					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.getId());
						return;
					} else if (source != null) {

						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistBuilder(source.getId(), source.getName());

							if (expander != null) {
								newFiles = res.getStringArray(filesResId);
								newTitles = res.getStringArray(titlesResId);
								newDescriptions = res.getStringArray(descriptionsResId);
								newTrackTypes = res.getStringArray(trackTypesResId);
								result = expander.setTracks(source.getTracks())
										.setRepeatMode(source.getRepeatMode())
										.setPosition(source.getCurrentIndex())
										.setPlaylistMode(source.getPlaylistMode())
										.addTracks(newFiles, newTitles, newDescriptions, newTrackTypes)
										.build();
							}
						}
					}

					// This is checked after build because onStartCommand may cancel the expander
					// while expand runs.
					if (expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourceId);
					} else if (result != null) {
						updateStatus(PlaylistStatus.EXPANDED);

						if (result != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// currentPlaylist is replaced before broadcasting, so receivers
							// calling getCurrentPlaylist see the expanded playlist.
							currentPlaylist = result;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.getId());
							sendBroadcast(broadcastIntent);
						}

						if (saveAfterExpanding) {
							savePlaylist(result, filename);
						}
					} else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, sourceId);
					}
				}
				else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, sourceId);
				}
			} else if (ACTION_SAVE.equals(action)) {

				// Setting SAVING before any file work keeps onDestroy from cancelling the store.
				updateStatus(PlaylistStatus.SAVING);

				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(
						EXTRA_FILENAME);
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
				// CANCEL is acted on here because onStartCommand runs on the main thread at once.
				// onHandleIntent would only see it after the current intent finishes.
				cancelled = true;

				if (fileStore != null) {
					fileStore.state = CancelState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				stopSelf();
			}
		}

		// The CANCEL intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

}
