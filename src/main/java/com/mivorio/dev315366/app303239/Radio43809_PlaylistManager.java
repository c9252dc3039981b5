/*
 * Runs playlist load, expand and save requests as a queued background service, choosing the work
 * from each Intent's action and reporting every outcome as a broadcast. Loading reads a file
 * through PlaylistStore and rejects it when it is older than a maximum age. Expanding rebuilds the
 * current playlist with PlaylistBuilder, adds tracks from four string-array resources, and can
 * then save the result. The current playlist sits in a static field shared with the static
 * accessors. Each status change is written to SharedPreferences so other components can poll it
 * through readStatus and the is... helpers. A CANCEL intent is handled in onStartCommand on the
 * main thread, where it flags the active store or builder while onHandleIntent works on the worker
 * thread.
 */
package com.mivorio.dev315366.app303239;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio43809_PlaylistManager extends IntentService {

	/**
	 * Store used by the latest load or save; onStartCommand and onDestroy run on the main thread
	 * and reach it here to mark it cancelled while the worker thread is using it.
	 */
	private volatile PlaylistStore playlistStore;
	/**
	 * Builder from the latest EXPAND in this instance; it stays set afterwards, so a later LOAD
	 * also sees its cancelled state.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * In-memory copy of the last value passed to setStatus; broadcastError and the not-loaded
	 * broadcast read it, and onDestroy checks it for SAVING.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives each service instance and is what getCurrentPlaylist returns to other
	 * components.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Only onStartCommand sets this, and only to true, so once a CANCEL arrives every later LOAD
	 * or EXPAND handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Return the currently loaded/expanded playlist
	 * 
	 * @return the currently loaded/expanded playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	/**
	 * Loads a playlist from persistent storage
	 * 
	 * @param filename the name of the file to load the playlist from
	 * @param maxAgeMillis maximum age of the fmkPlaylist in milliseconds
	 * @return a Playlist instance containing the loaded playlist or null if it could not be used
	 */
	
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist fmkPlaylist = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// The time is taken before load, so the age is measured from the start of the
				// request rather than from when reading finished.
				long now = System.currentTimeMillis();
				playlistStore.load(Radio43809_PlaylistManager.this, filename);
				// When the store reports cancelled or failed, no status is set here and null is
				// returned, so the caller's LOADING stays unless its cancel branch replaces it.
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					// The file was successfully read so create playlist from its
					// contents
					long fileAge = now - playlistStore.timestamp;
					// A max age of zero or less turns the check off; otherwise the age must lie in
					// 0..maxAgeMillis. With 86,400,000: a timestamp 3,600,000 ms old is FRESH, one
					// 90,000,000 ms old is STALE, and a future timestamp gives a negative age and
					// is also STALE.
					if (maxAgeMillis <= 0 || (fileAge >= 0 && fileAge <= maxAgeMillis)) {
						// Only use the fmkPlaylist if it is not too stale
						fmkPlaylist = playlistStore.readPlaylist(Radio43809_PlaylistManager.this);
						// Set only after readPlaylist returns, so an IOException while reading
						// leaves ERROR_LOADING rather than FRESH.
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// Caught before its parent IOException, so a missing file is reported as
				// NOT_FOUND, not ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return fmkPlaylist;
	}
	/**
	 * Returns UNKNOWN until setStatus has stored something; Enum.valueOf throws
	 * IllegalArgumentException if the stored text names no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper inContextWrapper) {
		PlaylistStatus theStatus = PlaylistStatus.UNKNOWN;
		// The preferences name and the STATUS key must match those in setStatus, or readers never
		// see the service's updates.
		SharedPreferences thePrefs = inContextWrapper.getSharedPreferences("com.mivorio.dev315366.app303239.Radio43809.PlaylistManager", MODE_PRIVATE);
		if (thePrefs != null && thePrefs.contains("STATUS")) {
			theStatus = Enum.valueOf(PlaylistStatus.class, thePrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return theStatus;
	}
	
	/**
	 * Sets the current playlist
	 * @param inPlaylist the playlist to make current
	 */
	static void setCurrentPlaylist(Playlist inPlaylist) {
		currentPlaylist = inPlaylist;
	}
	
	
	/**
	 * Saves the specified playlist to persistent storage
	 * 
	 * @param inPlaylist the Playlist instance to be saved
	 * @param inFilename the name of the file to save to
	 */
	private void savePlaylist(Playlist inPlaylist, String inFilename) {
		// A null playlist or a null or empty filename ends as ERROR_SAVING; the error broadcast
		// carries the filename only when it is non-null.
		if (inPlaylist == null || inFilename == null || "".equals(inFilename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(inFilename, null);
			return;
		}
		// While the status is SAVING, onDestroy leaves the store alone, so a write in progress is
		// not flagged cancelled.
		setStatus(PlaylistStatus.SAVING);
		playlistStore = new PlaylistStore(inPlaylist);
		if (playlistStore == null) {
			return;
		}
		try {
			playlistStore.save(Radio43809_PlaylistManager.this, inFilename);
			setStatus(PlaylistStatus.SAVED);
			
			// Broadcast confirmation that the playlist was saved successfully
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.mivorio.dev315366.app303239.Radio43809.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", inFilename);
			sendBroadcast(broadcastIntent);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(inFilename, null);
		}
	}
	/**
	 * commit writes synchronously on the calling thread, so a readStatus call made after this
	 * returns sees the new value.
	 */
	private void setStatus(PlaylistStatus inStatus) {
		status = inStatus;
		SharedPreferences thePrefs = Radio43809_PlaylistManager.this.getSharedPreferences("com.mivorio.dev315366.app303239.Radio43809.PlaylistManager", MODE_PRIVATE);
		if (thePrefs != null) {
			SharedPreferences.Editor thePrefsEditor = thePrefs.edit();
			if (thePrefsEditor != null) {
				thePrefsEditor.putString("STATUS", inStatus.name());
				thePrefsEditor.commit();
			}
		}
	}
	/**
	 * The status comes from the field, so callers must call setStatus first, and each caller here
	 * does. Filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String inFilename, String inPlaylistId) {
		// Broadcast an error encountered whilst loading, expanding or saving a playlist
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev315366.app303239.Radio43809.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS", status.name());
		if (inFilename != null) {
			broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", inFilename);
		}
		if (inPlaylistId != null) {
			broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.PLAYLIST_ID", inPlaylistId);
		}
		sendBroadcast(broadcastIntent);
	}
	/**
	 * These helpers read the persisted status, so any component with a context can call them
	 * without a reference to the service.
	 */
	static boolean isExpanding(ContextWrapper inContextWrapper) {
		return readStatus(inContextWrapper) == PlaylistStatus.EXPANDING;
	}
	static boolean isLoadingOrExpanding(ContextWrapper inContextWrapper) {
		PlaylistStatus theStatus = readStatus(inContextWrapper);
		return theStatus == PlaylistStatus.LOADING || theStatus == PlaylistStatus.EXPANDING;
	}
	static boolean isSavingOrExpanding(ContextWrapper inContextWrapper) {
		PlaylistStatus theStatus = readStatus(inContextWrapper);
		return theStatus == PlaylistStatus.SAVING || theStatus == PlaylistStatus.EXPANDING;
	}
	public Radio43809_PlaylistManager() {
		super("Radio43809_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		// Cancel PlaylistStore loading or saving if we are loading or saving
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
			// A store is flagged only when it reports pending or running and the status is not
			// SAVING.
			playlistStore.state = CancelState.CANCELLED;
		}
		
		// Cancel PlaylistBuilder expanding if we are expanding
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	@Override
	protected void onHandleIntent(Intent inIntent) {
		// IntentService runs this on one worker thread, one queued intent at a time, so LOAD,
		// EXPAND and SAVE never overlap within an instance.
		if (inIntent != null) {
			final String theAction = inIntent.getAction();
			if ("com.mivorio.dev315366.app303239.Radio43809.PlaylistManager.action.LOAD".equals(theAction)) {
				// LOADING is persisted first, so isLoadingOrExpanding reports true for the whole
				// load.
				setStatus(PlaylistStatus.LOADING);
				
				final String theFilename = inIntent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME");
				// Without the extra, the 86,400,000 ms default applies; zero or a negative value
				// turns the age check off in loadPlaylist.
				final long theMaxAgeMilliSecs = inIntent.getLongExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				if (theFilename == null || "".equals(theFilename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(theFilename, null);
					return;
				}
				Playlist theLoadedPlaylist = loadPlaylist(theFilename, theMaxAgeMilliSecs);
				// A load counts as cancelled when the CANCEL flag is set, the store was flagged,
				// or the builder left from an earlier EXPAND is cancelled; nothing is then made
				// current.
				if (!cancelled && (playlistStore == null || !playlistStore.isCancelled()) && (expander == null || !expander.isCancelled())) {
					if (theLoadedPlaylist != null) {
						
						// ****************************** Handle successful loading of playlist ******************************
						
						// Make the loaded playlist current and broadcast that it was loaded
						if (theLoadedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev315366.app303239.Radio43809.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced before the broadcast goes out, so
							// receivers calling getCurrentPlaylist get the new one.
							currentPlaylist = theLoadedPlaylist;
							broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", theFilename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						
						// ****************************** Handle Error Loading or Nothing Loaded ******************************
						
						// Broadcast an unsuccessful attempt at loading a playlist
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev315366.app303239.Radio43809.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries what loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, FRESH
						// if readPlaylist gave null, or LOADING when the store failed without
						// throwing.
						broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", theFilename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					
					// ********************************** Handle cancellation of Load **********************************
					
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(theFilename, null);
				}
				
				
			} else if ("com.mivorio.dev315366.app303239.Radio43809.PlaylistManager.action.EXPAND".equals(theAction)) {
				
				// ***************************** Handle adding metadata to the Currently Loaded Playlist *****************************
				
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expansion always starts from the shared current playlist; with none, it ends as
				// ERROR_EXPANDING and the broadcast has no id.
				Playlist thePlaylistToExpand = currentPlaylist;
				if (thePlaylistToExpand != null) {
					String thePlaylistId = thePlaylistToExpand.getId();			
					int theFileNamesResId = inIntent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID", 0);
					int theTitlesResId = inIntent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID", 0);
					int theDescriptionsResId = inIntent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int theTrackTypesResId = inIntent.getIntExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					// Get the filename to save the expanded playlist to if given
					String theFilenameToSaveTo = inIntent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME");
					// A null filename passes because "".equals(null) is false, and savePlaylist
					// then reports ERROR_SAVING; only an empty name or a missing or false flag
					// skips saving.
					boolean theSaveAfterExpanding = (!"".equals(theFilenameToSaveTo)
							&& inIntent.getBooleanExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					
					// Build the expanded playlist, or leave it null if cancelled or an error occurred
					Playlist theExpandedPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, thePlaylistToExpand.getId());
						return;
					} else if (thePlaylistToExpand != null) {
						Resources theResources = getResources();
						if (theResources != null) {
							// The builder goes into the field before building, so a CANCEL
							// arriving during build can reach it through onStartCommand.
							expander = new PlaylistBuilder(thePlaylistToExpand.getId(), thePlaylistToExpand.getName());
							if (expander != null) {
								String[] theFileNames = theResources.getStringArray(theFileNamesResId);
								String[] theTitles = theResources.getStringArray(theTitlesResId);
								String[] theDescriptions = theResources.getStringArray(theDescriptionsResId);
								String[] theTrackTypes = theResources.getStringArray(theTrackTypesResId);
								// Tracks, position and both modes are copied from the current
								// playlist first; then the tracks from the four resource arrays
								// are appended.
								theExpandedPlaylist = expander
									.setTracks(thePlaylistToExpand.getTracks())
									.setPosition(thePlaylistToExpand.getCurrentIndex())
									.setPlaylistMode(thePlaylistToExpand.getPlaylistMode())
									.setRepeatMode(thePlaylistToExpand.getRepeatMode())
									.addTracks(theFileNames, theTitles, theDescriptions, theTrackTypes)
									.build();
							}
						}
					}
					// Cancellation is checked before the result, so a builder cancelled mid-build
					// never replaces the current playlist, even if build returned one.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, thePlaylistId);
					} else if (theExpandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (theExpandedPlaylist != null) {
							
							// Broadcast to indicate that a new playlist is now current
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev315366.app303239.Radio43809.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = theExpandedPlaylist;
							broadcastIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.PLAYLIST_ID", theExpandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						// The save runs after the expanded broadcast, so the persisted status
						// moves on from EXPANDED to SAVED or ERROR_SAVING.
						if (theSaveAfterExpanding) {
							savePlaylist(theExpandedPlaylist, theFilenameToSaveTo);
						}
					} else {
						
						// *************************************** Encountered an error whilst expanding *************************************
						
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, thePlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev315366.app303239.Radio43809.PlaylistManager.action.SAVE".equals(theAction)) {
				// Saves whatever playlist is current; with none, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String theFilename = inIntent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, theFilename);
			} else if ("com.mivorio.dev315366.app303239.Radio43809.PlaylistManager.action.CANCEL".equals(theAction)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}
	@Override
	public int onStartCommand(Intent inIntent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a CANCEL reaches the store
		// or builder while an earlier intent is still being handled on the worker thread.
		if (inIntent != null && "com.mivorio.dev315366.app303239.Radio43809.PlaylistManager.action.CANCEL".equals(inIntent.getAction())) {
			cancelled = true;
			if (playlistStore != null) {
                playlistStore.state = CancelState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
            stopSelf();
		}
		// The intent still goes to super.onStartCommand; a queued CANCEL does nothing in
		// onHandleIntent.
		return super.onStartCommand(inIntent, flags, startId);
	}
}
