/*
 * Runs playlist load, expand and save jobs as an IntentService, sending a broadcast for each
 * outcome and keeping the latest status in private shared preferences. Queued intents reach
 * onHandleIntent one at a time on a worker thread, which dispatches on the action. A load accepts
 * a stored playlist only if it is not older than the allowed age. An expand rebuilds the static
 * playlist with tracks from resource string arrays and can then save it. Cancel intents are caught
 * in onStartCommand on the main thread, and onDestroy cancels unfinished work except a save.
 */
package com.mivorio.dev315366.app303239;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio43789_PlaylistManager extends IntentService {

	/**
	 * The per-class prefixes keep these action and broadcast names distinct from those of
	 * Radio43791_PlaylistManager, so the two services never share an intent name.
	 */
	private static final String ACTION_PREFIX = "com.mivorio.dev315366.app303239.Radio43789.PlaylistManager.action";
	private static final String BROADCAST_PREFIX = "com.mivorio.dev315366.app303239.Radio43789.PlaylistManager.broadcast";

	/**
	 * setStatus records the last status in this preference file, and readStatus reads it from any
	 * context, so the status outlives the service instance.
	 */
	public static final String PREFS_NAME = "com.mivorio.dev315366.app303239.Radio43789.PlaylistManager";
	public static final String PREFS_STATUS = "STATUS";

	public static final String ACTION_LOAD = ACTION_PREFIX + ".LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + ".EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + ".SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + ".CANCEL";

	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + ".PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + ".PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + ".ERROR";

	/**
	 * The extra keys carry no per-class part, so they are the same strings as
	 * Radio43791_PlaylistManager's.
	 */
	public static final String EXTRA_PREFIX = "com.mivorio.dev315366.app303239.PlaylistManager.extra";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
	/**
	 * These package-private extras are read only by the expand action: four string-array resource
	 * ids, plus whether to save after expanding.
	 */
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
	
	/**
	 * Static, so the loaded or expanded playlist outlives each service instance and is shared
	 * through getPlaylist and setPlaylist. Load and expand replace it, and save writes it to a
	 * file.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy read these on the main thread while
	 * onHandleIntent replaces them on the worker thread.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistBuilder expander;

	/**
	 * This mirrors the persisted status. broadcastError and the NOT_LOADED broadcast read it, so
	 * it must be set before either is sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a cancel intent and never cleared, so every later load or expand handled by this
	 * instance reports as cancelled.
	 */
	private volatile boolean cancelled;

	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Returns UNKNOWN when no status was ever stored. A stored name goes through valueOf, so it
	 * must match a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper parent) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = parent.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_STATUS))
			status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	static boolean isExpanding(ContextWrapper parent) {
		return readStatus(parent) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper parent) {
		PlaylistStatus status = readStatus(parent);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper parent) {
		PlaylistStatus status = readStatus(parent);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	public Radio43789_PlaylistManager() {
		super("Radio43789_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time, so load, expand and save jobs
	 * never overlap within this service.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			Playlist playlist = null;
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default maximum age of 86400000 ms is one day. Zero or a negative value
				// turns the age check in loadPlaylist off.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, (String)null);
				} else {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					// A cancel can arrive while loadPlaylist runs. The flag, the store and any
					// builder left from an earlier expand are therefore all checked before a
					// result is broadcast.
					boolean storeNotCancelled = store == null || !store.isCancelled();
					boolean expanderNotCancelled = expander == null || !expander.isCancelled();
					if (cancelled || !storeNotCancelled || !expanderNotCancelled) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, (String)null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								Radio43789_PlaylistManager.currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the playlist that a previous load or setPlaylist left in
				// the static field. With none, it ends in ERROR_EXPANDING with no id.
				Playlist currentPlaylist = Radio43789_PlaylistManager.currentPlaylist;
				if (currentPlaylist != null) {
					String id = currentPlaylist.getId();
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// Saving is skipped for an empty file name. A null name still reaches
					// savePlaylist, which then reports ERROR_SAVING.
					if ("".equals(filename))
						save = false;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
					} else {
						if (currentPlaylist != null) {
							Resources resources = getResources();
							if (resources != null) {
								// The builder is stored in the field before building, so a cancel
								// intent or onDestroy can call cancel on it mid-build.
								expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getName());
								if (expander != null) {
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									playlist = expander
											.setDescription(currentPlaylist.getDescription())
											.setImageUrl(currentPlaylist.getImageUrl())
											.addTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					// Checked after build because cancel can hit the builder while it runs. A
					// cancelled build is reported as cancelled even if it returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is replaced before the broadcast, so receivers
							// that call getPlaylist see the expanded one.
							Radio43789_PlaylistManager.currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						// The save runs after the EXPANDED broadcast, so receivers get EXPANDED
						// first and then SAVED or an error.
						if (save)
						 	savePlaylist(playlist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String)null, (String)null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(Radio43789_PlaylistManager.currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel takes effect at once
		// rather than waiting behind the running job.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (store != null)
					store.state = CancelState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		// Every intent, cancel included, is still queued, and onHandleIntent does nothing for a
		// cancel.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left to finish. Otherwise any store or builder still pending or
		// running is cancelled as the service stops.
		if (status != PlaylistStatus.SAVING && store != null) {
			if (store.isPending() || store.isRunning()) {
				store.state = CancelState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		long now;
		Playlist playlist = null;
		store = new PlaylistStore();
		if (store != null) {
			try {
				// The time is taken before the read, so a slow load cannot make the file look
				// older.
				now = System.currentTimeMillis();
				store.load(this, filename);
				// This early return sets no status, so the status stays LOADING.
				if (store.isCancelled() || store.isFailed()) {
					return null;
				}
				// a stored playlist older than the maximum age is not used
				long age = now - store.timestamp;
				// Example with the one-day default: a timestamp 90000000 ms old gives an age above
				// 86400000, so the result is STALE and no playlist is returned. A future timestamp
				// gives a negative age and is also stale.
				if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = store.readPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			} catch (FileNotFoundException fne) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		boolean error = false;
		// A null playlist or a null or empty name goes straight to ERROR_SAVING with an error
		// broadcast.
		if (playlist == null || filename == null || "".equals(filename)) {
			error = true;
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The new store replaces the one from loading, and onDestroy leaves it alone while the
			// status is SAVING.
			store = new PlaylistStore(playlist);
			if (store != null) {
				try {
					store.save(this, filename);
				} catch (IOException ioe) {
					error = true;
					ioe.printStackTrace();
				}
				if (!error) {
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);
				}
			}
		}
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, (String)null);
		}
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(PREFS_STATUS, status.name());
				// commit writes synchronously, so readStatus in other components sees the status
				// before the broadcast that follows.
				edit.commit();
			}
		}
	}

	/**
	 * EXTRA_STATUS carries the status field at call time, so callers set the status first. The
	 * file name and id are added only when non-null.
	 */
	private void broadcastError(String filename, String id) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (id != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, id);
		sendBroadcast(broadcastIntent);
	}
}
