package com.mivorio.dev315366.app303239;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Manages loading, expanding and saving of playlist objects.
 *
 * <p>Available actions all start with <code>com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.action.</code> and include:</p>
 *
 * <ul>
 *	<li><code>LOAD</code> &ndash; loads a playlist from a file<br/>
 *      Available extras:<ul><li><code>com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME</code> &ndash; name of playlist file</li>
 *          <li><code>com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS</code> &ndash; maximum acceptable age
 *			  of the playlist file in milliseconds (default one day)</li></ul>
 * 		Available broadcasts when successful (both start with <code>com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.broadcast.</code>):
 *            <ul><li><code>PLAYLIST_LOADED</code> &ndash; playlist loaded
 *                <ul><li><code>com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME</code></li></ul></li>
 *				<li><code>PLAYLIST_NOT_LOADED</code> &ndash; failure to load playlist
 *				  <ul><li><code>com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS</code></li>
 *				      <li><code>com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME</code></li></ul></li></ul>
 * 		Available broadcasts when error occurs (starts with <code>com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.broadcast.</code>):
 *            <ul><li><code>ERROR</code> &ndash; error loading playlist
 *                <ul><li><code>com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME</code></li>
 *                    <li><code>com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS</code></li></ul></li></ul></li>
 * 	<li><code>EXPAND</code> &ndash; expands the in-memory playlist (static member) with the given resource arrays<br/>
 * 		Available extras:<ul><li><code>com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID</code> &ndash; resource ID
 *			  of an array of media (sound or video) resources</li>
 *          <li><code>com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID</code> &ndash; resource ID
 *			  of an array of titles</li>
 *          <li><code>com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID</code> &ndash; resource ID
 * 		      of an array of descriptions</li>
 *          <li><code>com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID</code> &ndash; resource ID
 *			  of an array of track types</li>
 *          <li><code>com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME</code> &ndash; playlist file name</li>
 *          <li><code>com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING</code> &ndash; set to <code>true</code>
 *			  if playlist is to be saved after expanding</li></ul>
 *		Available broadcasts when successful (starts with <code>com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.broadcast.</code>):
 *            <ul><li><code>PLAYLIST_EXPANDED</code> &ndash; playlist expanded
 *                <ul><li><code>com.mivorio.dev315366.app303239.PlaylistManager.extra.PLAYLIST_ID</code></li></ul></li></ul>
 *		Available broadcasts when error occurs (starts with <code>com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.broadcast.</code>):
 *            <ul><li><code>ERROR</code> &ndash; error expanding playlist
 *                <ul><li><code>com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS</code></li>
 *                    <li><code>com.mivorio.dev315366.app303239.PlaylistManager.extra.PLAYLIST_ID</code></li></ul></li></ul></li>
 *  <li><code>SAVE</code> &ndash; save in-memory playlist (static member) to file<br/>
 *      Available extras:<ul><li><code>com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME</code> &ndash; playlist file name</li></ul>
 *		Available broadcasts when successful (starts with <code>com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.broadcast.</code>):
 *            <ul><li><code>PLAYLIST_SAVED</code> &ndash; playlist saved
 *                 <ul><li><code>com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME</code></li></ul></li></ul>
 *		Available broadcasts when error occurs (starts with <code>com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.broadcast.</code>):
 *            <ul><li><code>ERROR</code> &ndash; error saving playlist
 *                <ul><li><code>com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS</code></li>
 *                    <li><code>com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME</code></li></ul></li></ul></li>
 *  <li><code>CANCEL</code> &ndash; cancel current activity (loading or expanding playlist) by setting cancelled state</li>
 * </ul>
*/
public class Radio43823_PlaylistManager extends IntentService {
	/**
	 * Playlist may be stored in memory.
	 */
	private static Playlist playlist;
	/**
	 * Mirrors the value last stored under "STATUS". The ERROR and PLAYLIST_NOT_LOADED broadcasts
	 * send this field, so setStatus must run before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread, hence volatile.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced for each job on the worker thread, and read from the main thread in onStartCommand
	 * and onDestroy to cancel work in progress.
	 */
	private volatile PlaylistStore playlistFile;
	private volatile PlaylistBuilder expander;

	public Radio43823_PlaylistManager() {
		super("Radio43823_PlaylistManager");
	}

	/**
	 * Getter for {@link #playlist} member.
	 *
	 * @return the playlist
	 */
	static Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * Load playlist from file indicated by fileName.
	 *
	 * @param fileName    - name of file to load playlist from
	 * @param maxAgeMilli - maximum acceptable age of playlist file in milliseconds
	 * @return the playlist, or <code>null</code> if it cannot be loaded
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMilli) {
		Playlist play = null;

		playlistFile = new PlaylistStore();

		if (playlistFile != null) {
			try {
				// The clock is read before loading, so time spent reading the file does not add to
				// the measured age.
				long sysTime = System.currentTimeMillis();

				playlistFile.load(this, fileName);

				// When the store reports cancelled or failed, no status is set here, so the status
				// stays LOADING and null is returned.
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					long age = sysTime - playlistFile.timestamp;
					// A max age of zero or less accepts any age. Otherwise the age must lie in
					// 0..maxAgeMilli, so a future timestamp counts as stale. With the default of
					// 86,400,000 ms, a file stamped 90,000,000 ms ago is STALE and yields null.
					if (maxAgeMilli <= 0L || age >= 0L && age <= maxAgeMilli) {
						play = playlistFile.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else
						setStatus(PlaylistStatus.STALE);
				}
			} catch (FileNotFoundException e) {
				// This handler must stay before the IOException one, since FileNotFoundException
				// is a subclass of IOException.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return play;
	}

	/**
	 * Read the current status from the shared preferences.
	 *
	 * @param context - context from which method is called.
	 * @return the saved status
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Reads what the last setStatus of this class stored, so it answers even when no instance
		// of the service is running.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager", MODE_PRIVATE);

		// The stored name is mapped back with valueOf, which throws IllegalArgumentException if it
		// matches no PlaylistStatus constant.
		if ((prefs != null) && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

		return status;
	}

	/**
	 * Sets the playlist.
	 *
	 * @param pdata - playlist
	 */
	static void setPlaylist(Playlist pdata) {
		playlist = pdata;
	}

	/**
	 * Save playlist to file.
	 *
	 * @param pdata    - playlist
	 * @param fileName - file name
	 */
	private void savePlaylist(Playlist pdata, String fileName) {
		try {
			// A null playlist, or a null or empty name, skips the save and falls through to
			// ERROR_SAVING. The ERROR broadcast then omits the file name extra when the name is
			// null.
			if ((pdata != null) && (fileName != null) && !"".equals(fileName)) {
				setStatus(PlaylistStatus.SAVING);

				playlistFile = new PlaylistStore(pdata);
				if (playlistFile == null)
					return;

				playlistFile.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);

				Intent i = new Intent();
				i.setAction("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.broadcast.PLAYLIST_SAVED");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", fileName);

				sendBroadcast(i);
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Also reached after an IOException from save, so SAVED is set only when the write returns
		// normally.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * Set the current status in the shared preferences.
	 *
	 * @param status - current status
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is set first so that broadcasts built right after this call carry the new
		// status.
		this.status = status;

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit() writes synchronously, so readStatus in another component sees the new
				// value as soon as this returns.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcast error.
	 *
	 * @param fileName   - name of file
	 * @param playlistId - ID of playlist
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null)
			i.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", fileName);
		if (playlistId != null)
			i.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.PLAYLIST_ID", playlistId);

		sendBroadcast(i);
	}

	/**
	 * Indicates whether the playlist is currently being expanded.
	 *
	 * @param context - context from which method is called.
	 * @return <code>true</code> if expansion is currently in progress
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Indicates whether the playlist is currently being loaded or expanded.
	 *
	 * @param context - context from which method is called.
	 * @return <code>true</code> if loading or expanding in progress
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading here and as saving in isSaving, so an expansion reports busy
		// to both checks.
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Indicates whether the playlist is currently being saved or expanded.
	 *
	 * @param context - context from which method is called.
	 * @return <code>true</code> if saving or expanding in progress
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {

		// While status is SAVING the store is not flagged, so a save under way is left to finish.
		// A running load is flagged cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null) {
				if (playlistFile.isPending() || playlistFile.isRunning())
					playlistFile.state = CancelState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning())
				expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			// IntentService runs this on its single worker thread, one intent at a time, so jobs
			// never overlap within one service.
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String fileName = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME");
				// The default maximum age is one day: 24 * 60 * 60 * 1000 = 86,400,000 ms.
				long maxAge = intent.getLongExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS",
					(long) 24 * 60 * 60 * 1000);
				if ((fileName == null) || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					Playlist p = loadPlaylist(fileName, maxAge);
					// A cancel request during loading is reported as an error instead of a result
					if (cancelled || ((playlistFile != null) && playlistFile.isCancelled())
						|| ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else {
						if (p != null) {
							if (p != null) {
								Intent i = new Intent();
								i.setAction("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.broadcast.PLAYLIST_LOADED");
								i.addCategory(Intent.CATEGORY_DEFAULT);
								// The in-memory playlist is replaced only on a successful load. A
								// failed or cancelled load keeps the previous one.
								playlist = p;
								i.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", fileName);

								sendBroadcast(i);
							}
						} else {
							// The status extra gives the reason: STALE, NOT_FOUND, ERROR_LOADING,
							// or LOADING when the store reported a failure without throwing.
							Intent i = new Intent();
							i.setAction("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							i.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS", status.name());
							i.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", fileName);

							sendBroadcast(i);
						}
					}
				}
			} else if ("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				String playlistId;
				// The static playlist is copied to a local so the whole expansion works on one
				// instance, even if setPlaylist runs meanwhile.
				Playlist pdata = playlist;
				if (pdata != null) {
					playlistId = pdata.getId();
					// All four IDs must name string-array resources. The default of 0 makes
					// getStringArray throw Resources.NotFoundException.
					int filesId = intent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesId = intent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descsId = intent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesId = intent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String fileName = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME");
					// An empty file name turns saving off. A missing name does not, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = (("".equals(fileName)) ? false :
						intent.getBooleanExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					// A cancel that arrived before this point stops the job before any resources
					// are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pdata.getId());
						pdata = null;
						return;
					} else {
						if (pdata != null) {
							Resources res = getResources();

							if (res != null) {
								expander = new PlaylistBuilder(pdata.getId(), pdata.getName());

								if (expander != null) {
									String[] files = res.getStringArray(filesId);
									String[] titles = res.getStringArray(titlesId);
									String[] descs = res.getStringArray(descsId);
									String[] types = res.getStringArray(typesId);

									pdata = expander.setTracks(pdata.getTracks()).setRepeatMode(pdata.getRepeatMode())
										.setPlaylistMode(pdata.getPlaylistMode()).setPosition(pdata.getCurrentIndex())
										.addTracks(files, titles, descs, types).build();
								} else
									pdata = null;
							} else
								pdata = null;
						} else
							pdata = null;
					}
					// Checked after build, so a cancel during building is reported as
					// CANCELLED_EXPANDING even if build returned a playlist.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (pdata != null) {
						setStatus(PlaylistStatus.EXPANDED);

						if (pdata != null) {
							Intent i = new Intent();
							i.setAction("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							playlist = pdata;
							i.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.PLAYLIST_ID", pdata.getId());

							sendBroadcast(i);
						}
						// The save runs after the EXPANDED broadcast, so listeners see
						// PLAYLIST_EXPANDED first and PLAYLIST_SAVED or ERROR after it.
						if (saveAfterExpanding) {
							savePlaylist(pdata, fileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no playlist in memory there is nothing to expand, and the error carries
					// only the status.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.action.SAVE".equals(action)) {
				// Status is SAVING before savePlaylist starts, so onDestroy does not flag the
				// store during the save.
				setStatus(PlaylistStatus.SAVING);

				String fileName = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME");

				savePlaylist(playlist, fileName);
			} else if ("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancel is handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, before it is queued, so CANCEL reaches a
		// job already running in onHandleIntent.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app303239.Radio43823.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistFile != null)
					playlistFile.state = CancelState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// stopSelf leads to onDestroy, which again cancels any store or builder still
				// running.
				stopSelf();
			}
		}

		// The CANCEL intent is still passed to super and queued. onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
