/*
 * Holds one in-memory audio cache, answers the AudioCache interface by delegating to it, and
 * drives three helper services: FileDownloader fetches files, while AudioCacheSaver and
 * AudioCacheLoader write the cache to a named file and read it back. Requests arrive as
 * onStartCommand actions or direct calls, and work is started with startService. Results come back
 * as broadcasts to the three receivers registered in onCreate. Those receivers update the shared
 * fields (cache, saving and savingFile, loading and loadingFile, loadedFile, pendingLoad) and
 * re-announce the events under AudioCache actions. Switching files runs requestLoad, then a save
 * of loadedFile, then the saver receiver, then startLoading, then the loader receiver. onDestroy
 * unregisters the receivers, saves loadedFile and drops the cache.
 */
package com.mivorio.dev315366.app303239;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Service that manages the audio cache.
 */
public class AudioCacheService extends Service implements AudioCache {



	/**
	 * Each of the three receiver fields is null until onCreate registers it and again after
	 * onDestroy unregisters it. The null checks in onCreate keep a receiver from being registered
	 * twice.
	 */
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;

	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;

	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

	/**
	 * The live cache. The loader receiver replaces it wholesale on LOADED, and onDestroy sets it
	 * to null, so every delegating method checks it for null. startSaving sends it as an
	 * AudioCacheMap parcel, so it has to be one.
	 */
	AudioCache cache = new AudioCacheMap();

	CacheListener listener;

	private final Handler handler = new Handler();

	/**
	 * Together with savingFile, marks the one save in flight. savingFile is compared against the
	 * FILENAME of incoming saver results and is empty when idle.
	 */
	boolean saving;

	String savingFile;

	
	/**
	 * Together with loadingFile, marks the one load in flight, matched against the loader's
	 * FILENAME the same way savingFile is matched against the saver's.
	 */
	boolean loading;
	
	String loadingFile;

	/**
	 * Name of the file the current cache was loaded from, empty until a load completes.
	 * requestLoad compares against it, and onDestroy saves back to it.
	 */
	String loadedFile = "";

	/**
	 * File to load once the current save ends, empty when none. requestLoad sets it, the saver
	 * receiver consumes it, and startLoading and the loader receiver clear it when they reach that
	 * same file.
	 */
	String pendingLoad = "";



	/**
	 * From API 33 onward the receivers are registered as not exported, so broadcasts from other
	 * apps are not delivered to them. Older releases have no such flag.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Starts AudioCacheSaver with the whole cache parceled into the intent plus the target name. A
	 * null or empty name or a null cache does nothing, and a request for the name already in
	 * savingFile is dropped. A different name overwrites savingFile, so the earlier save's result
	 * no longer matches in the saver receiver.
	 */
	private void startSaving(String fileName) {
		if (fileName != null && fileName.length() > 0) {
			if (cache != null) {
				// Check if already saving
				if (!fileName.equals(savingFile)) {
					Intent i = new Intent(AudioCacheService.this,
							AudioCacheSaver.class);
					i.putExtra("com.mivorio.dev315366.app303239.extra.AUDIO_CACHE",
							(AudioCacheMap)cache);
					i.putExtra("com.mivorio.dev315366.app303239.extra.FILENAME", fileName);
					saving = true;
					savingFile = fileName;
					startService(i);					
				}
			}
		}
	}

	/**
	 * This and the other AudioCache methods below forward to cache. When cache is null they return
	 * CacheItem.empty(), an empty string, false or CacheState.NONE, or do nothing.
	 */
	@Override
	public final CacheItem getItem(String url) {
		if(cache != null) {
			return cache.getItem(url);
		}
		return CacheItem.empty();
	}

	@Override
	public final String getCacheDirectory() {
		if(cache != null) {
			return cache.getCacheDirectory();
		}
		return "";
	}

	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public final void setProgress(String url, int progress) {
		if(cache != null) {
			cache.setProgress(url, progress);
		}
	}

	@Override
	public final void putItem(String uri, int max, CacheState state) {
		if(cache != null) {
			cache.putItem(uri, max, state);
		}
	}

	@Override
	public final void setStatus(String url, CacheState status) {
		if(cache != null) {
			cache.setStatus(url, status);
		}
	}

	@Override
	public final void setPath(String uri, String path) {
		if(cache != null) {
			cache.setPath(uri, path);
		}
	}

	/**
	 * Re-announces a finished download under the AudioCache action, with the same FROM_URI,
	 * TO_PATH and AUTOPLAY extras that the downloader sent.
	 */
	final void broadcastDownloaded(String uri, String path, boolean autoPlay) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app303239.AudioCache.broadcast.DOWNLOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", uri);
		i.putExtra("com.mivorio.dev315366.app303239.extra.TO_PATH", path);
		i.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", autoPlay);
		sendBroadcast(i);
	}

	@Override
	public final void setPlayable(String url, boolean playable) {
		if(cache != null) {
			cache.setPlayable(url, playable);
		}
	}

	/**
	 * Download audio.
	 * 
	 * @param uri
	 *            the uri
	 * @param overwrite
	 *            the overwrite
	 * @param autoPlay
	 *            the auto play
	 * @return true, if successful
	 */
	public final boolean downloadAudio(String uri, boolean overwrite,
			final boolean autoPlay) {
		// Returns false for a null cache, a null or empty uri, or unmounted external storage when
		// no usable cached copy is found. Both the cached path and the download path return true.
		if (cache != null && uri != null && uri.length() > 0) {
			if (!overwrite && cache.hasCachedFile(uri)) {
				// Item has already been cached and overwrite is disabled
				String filePath = cache.getFilePath(uri);
				// Ensure the cached file exists
				File f = new File(filePath);
				// A cache entry whose file is gone from disk falls through to a fresh download
				// instead of reporting ALREADY_IN_CACHE.
				if (f.exists()) {
					// Reset file status
					cache.setStatus(uri, CacheState.READY);
					Intent i = new Intent("com.mivorio.dev315366.app303239.AudioCache.broadcast.ALREADY_IN_CACHE");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", uri);
					i.putExtra("com.mivorio.dev315366.app303239.extra.TO_PATH", filePath);
					i.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", autoPlay);
					sendBroadcast(i);
					return true;
				}
			}
			// Download file
			// See if file can be downloaded
			if(FileUtils.isExternalStorageMounted()) {
				// Status becomes QUEUED here. The downloader receiver later moves it to
				// DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
				cache.setStatus(uri, CacheState.QUEUED);
				// Ensure the cache directory exists
				File f = new File(cache.getCacheDirectory());
				f.mkdirs();

							
				// A new path is generated and stored before the intent is built, so the TO_PATH
				// lookup reads back the value just set.
				String filePath = cache.generateFilePath(uri);
				cache.setPath(uri, filePath);
				// Start the download service
				Intent i = new Intent(AudioCacheService.this,
						FileDownloader.class);
				i.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", uri);
				i.putExtra("com.mivorio.dev315366.app303239.extra.TO_PATH", cache.getFilePath(uri));
				i.putExtra("com.mivorio.dev315366.app303239.extra.ACCEPT_HEADER",
						"audio/*");
				i.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", autoPlay);
				// The downloader is always told not to overwrite. The overwrite argument only
				// decides whether an existing cached copy is skipped above.
				i.putExtra("com.mivorio.dev315366.app303239.extra.OVERWRITE", false);
				java.util.ArrayList<String> unacceptableMimeTypes = new java.util.ArrayList<String>();
				unacceptableMimeTypes.add("text/html");
				i.putStringArrayListExtra("com.mivorio.dev315366.app303239.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

				startService(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends ERROR with an empty FILE, so a receiver cannot tell which file or uri failed.
	 * broadcastErrorMessage and broadcastErrorFile fill FILE in.
	 */
	final void broadcastError() {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app303239.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app303239.extra.FILE", "");
		sendBroadcast(i);
	}

	final void broadcastStatusChange(String uri, CacheState status) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app303239.AudioCache.broadcast.STATUS_CHANGE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// STATUS carries the constant's name, for example DOWNLOADED for CacheState.DOWNLOADED, so
		// a receiver can rebuild it with valueOf.
		i.putExtra("com.mivorio.dev315366.app303239.extra.STATUS", status.name());
		i.putExtra("com.mivorio.dev315366.app303239.extra.FILE", uri);
		sendBroadcast(i);
	}

	final void broadcastDownloading(String uri, String path) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app303239.AudioCache.broadcast.DOWNLOADING");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", uri);
		i.putExtra("com.mivorio.dev315366.app303239.extra.TO_PATH", path);
		sendBroadcast(i);
	}

	@Override
	public final boolean containsItem(String uri) {
		if(cache != null) {
			return cache.containsItem(uri);
		}
		return false;
	}

	final void broadcastDeleted(String uri, String path) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app303239.AudioCache.broadcast.DELETED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", uri);
		i.putExtra("com.mivorio.dev315366.app303239.extra.TO_PATH", path);
		sendBroadcast(i);
	}

	@Override
	public final boolean hasCachedFile(String uri) {
		if(cache != null) {
			return cache.hasCachedFile(uri);
		}
		return false;
	}

	@Override
	public final CacheState getStatus(String url) {
		if(cache != null) {
			return cache.getStatus(url);
		}
		return CacheState.NONE;
	}

	final void broadcastErrorMessage(String uri, String errorMessage) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app303239.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE", errorMessage);
		i.putExtra("com.mivorio.dev315366.app303239.extra.FILE", uri);
		sendBroadcast(i);
	}

	@Override
	public final String getFilePath(String url) {
		if(cache != null) {
			return cache.getFilePath(url);
		}
		return "";
	}

	@Override
	public final String getCacheKey(String url) {
		if(cache != null) {
			return cache.getCacheKey(url);
		}
		return "";
	}

	@Override
	public final String generateFilePath(String uri) {
		if(cache != null) {
			return cache.generateFilePath(uri);
		}
		return "";
	}

	/**
	 * Starts AudioCacheLoader with only the file name and records that name in loadingFile. The
	 * loaded cache arrives later through the loader receiver. A null or empty name or a null cache
	 * does nothing, and a request for the file already loading is ignored.
	 */
	final void startLoading(String fileName) {
		if (fileName != null && fileName.length() > 0) {
			if (cache != null) {
				// Check if already loading
				if (!fileName.equals(loadingFile)) {
					Intent i = new Intent(AudioCacheService.this,
							AudioCacheLoader.class);
					i.putExtra("com.mivorio.dev315366.app303239.extra.FILENAME", fileName);
					loading = true;
					loadingFile = fileName;
					startService(i);
					// Clear pending load if necessary
					if(fileName.equals(pendingLoad)) {
						pendingLoad = "";
					}
				}
			}
		}
	}

	/**
	 * Three cases. If nothing is loaded yet, the file loads directly. If the file differs from
	 * loadedFile, it is queued in pendingLoad while loadedFile is saved, and the saver receiver
	 * starts the load afterwards. If it is the same file, pendingLoad is just cleared. For
	 * example, with loadedFile a.dat, requestLoad("b.dat") saves a.dat, and its SAVED result
	 * starts loading b.dat.
	 */
	public final void requestLoad(String fileName) {
		if (fileName != null && fileName.length() > 0) {
			if (loadedFile == null || loadedFile.length() == 0) {
				startLoading(fileName);
			}
			else if (!fileName.equals(loadedFile)) {
				// Set pending load
				pendingLoad = fileName;
				// Save the old cache first
				startSaving(loadedFile);
			}
			else {
				// Clear pending load so the save doesn't try to load old file
				pendingLoad = "";
			}
		}
	}

	/**
	 * Cancel download.
	 * 
	 * @param uri
	 *            the uri
	 */
	public final void cancelDownload(String uri) {
		// Only an item in DOWNLOADING gets a CANCEL action sent to FileDownloader. QUEUED and
		// every other status are left alone. The item's status changes only if a CANCELLED
		// broadcast later reaches the downloader receiver.
		if (cache != null && uri != null && uri.length() > 0) {
			CacheState cs = cache.getStatus(uri);

			if (cs != CacheState.QUEUED) {
				if (cs == CacheState.DOWNLOADING) {
					Intent i = new Intent(
							"com.mivorio.dev315366.app303239.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
					i.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI",
							uri);
					startService(i);
				}
			}

		}
	}

	/**
	 * Delete audio.
	 * 
	 * @param uri
	 *            the uri
	 * @return true, if successful
	 */
	public final boolean deleteAudio(String uri) {
		// Returns true whenever storage is mounted and a cached file is recorded, before any
		// deletion has run. An existing file is removed on a BackgroundTask with DeleteCallback. A
		// missing file only resets the item to not playable and READY, and an empty path changes
		// nothing.
		if (cache != null && uri != null && uri.length() > 0) {
			if (FileUtils.isExternalStorageMounted()) {
				if (cache.hasCachedFile(uri)) {
					String path = cache.getFilePath(uri);
					if (path != null && path.length() > 0) {
						File f = new File(path);
						if (f.exists()) {
							BackgroundTask task = new BackgroundTask(new DeleteCallback(this, uri, path));
							task.execute(path);
						}
						else {
							cache.setPlayable(uri, false);
							cache.setStatus(uri, CacheState.READY);
						}
					}
					return true;
				}
			}
		}
		return false;
	}

	final void broadcastSaved(String fileName) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app303239.AudioCache.broadcast.SAVED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app303239.extra.FILENAME", fileName);
		sendBroadcast(i);
	}

	final void broadcastLoaded(String fileName) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app303239.AudioCache.broadcast.LOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app303239.extra.FILENAME", fileName);
		sendBroadcast(i);
	}

	/**
	 * Used for both load and save cancellations, so the action alone does not say which one was
	 * cancelled.
	 */
	final void broadcastCancelled(String fileName) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app303239.AudioCache.broadcast.CANCELLED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app303239.extra.FILENAME", fileName);
		sendBroadcast(i);
	}

	/**
	 * Unlike broadcastError, this names the failed file in FILE.
	 */
	final void broadcastErrorFile(String fileName) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app303239.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app303239.extra.FILE", fileName);
		sendBroadcast(i);
	}

	@Override
	public IBinder onBind(Intent arg) {
		return new ServiceBinder(this);
	}

	/**
	 * Ensures a cache exists, attaches a CacheChangeListener to it, and registers each of the
	 * three receivers, resetting the save and load state together with its receiver.
	 */
	@Override
	public void onCreate() {
    	// Initialize the cache
    	if(cache == null || cache == AudioCacheMap.EMPTY) {
    		cache = new AudioCacheMap();    		
    	}
    	
    	
    	cache.setListener(new CacheChangeListener(this));

		// Setup FileDownload receivers
		if (downloaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev315366.app303239.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.FileDownloader.broadcast.DOWNLOADING");
			intentFilter.addAction("com.mivorio.dev315366.app303239.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, intentFilter);
			}
		}
		if (saverReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev315366.app303239.AudioCacheSaver.broadcast.SAVED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.AudioCacheSaver.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.AudioCacheSaver.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, intentFilter);
				saving = false;
				savingFile = "";
			}
		}
		if (loaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev315366.app303239.AudioCacheLoader.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.AudioCacheLoader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.AudioCacheLoader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, intentFilter);
				loading = false;
				loadingFile = "";
			}
		}
	}

	/**
	 * Receivers are unregistered first, so the result of this final save is not handled here.
	 * savingFile is reset to an empty string before startSaving, so the save is not dropped as a
	 * duplicate. cache is nulled only after startSaving has put it into the saver intent.
	 */
	@Override
	public void onDestroy() {
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		startSaving(loadedFile);
		if (cache != null) {
			cache.setListener((CacheListener) null);
		}
		cache = null;
	}

	/**
	 * Dispatches on the intent action. START and SET_ITEM do nothing. SAVE_CACHE and LOAD_CACHE
	 * replace a missing or empty FILENAME with the default cache file name. START_NOT_STICKY means
	 * the system does not recreate the service after killing it unless new start requests are
	 * pending.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String intentAction = intent.getAction();
		if (intentAction.equals("com.mivorio.dev315366.app303239.AudioCache.action.START")) {
			// Nothing to do here
		} else
			if (intentAction.equals("com.mivorio.dev315366.app303239.AudioCache.action.SAVE_CACHE")) {
			String filename = intent
					.getStringExtra("com.mivorio.dev315366.app303239.extra.FILENAME");
			// Use default filename if one wasn't passed in
			if (filename == null) {
				filename = "com.mivorio.dev315366.app303239_cache.dat";
			} else if (filename.length() == 0) {
				filename = "com.mivorio.dev315366.app303239_cache.dat";
			}
			startSaving(filename);
		} else if (intentAction.equals("com.mivorio.dev315366.app303239.AudioCache.action.LOAD_CACHE")) {
			String filename = intent
					.getStringExtra("com.mivorio.dev315366.app303239.extra.FILENAME");
			// Use default filename if one wasn't passed in
			if (filename == null) {
				filename = "com.mivorio.dev315366.app303239_cache.dat";
			} else if (filename.length() == 0) {
				filename = "com.mivorio.dev315366.app303239_cache.dat";
			}
			// LOAD_CACHE calls startLoading directly rather than requestLoad, so the current cache
			// is not saved first and pendingLoad is left untouched.
			startLoading(filename);
		} else if (intentAction.equals("com.mivorio.dev315366.app303239.AudioCache.action.SET_ITEM")) {
			// Nothing to do here
		} else if (intentAction.equals("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD")) {
			String uri = intent
					.getStringExtra("com.mivorio.dev315366.app303239.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra(
					"com.mivorio.dev315366.app303239.extra.OVERWRITE", false);
			boolean autoPlay = intent.getBooleanExtra(
					"com.mivorio.dev315366.app303239.extra.AUTOPLAY", false);
			downloadAudio(uri, overwrite, autoPlay);
		} else if (intentAction.equals("com.mivorio.dev315366.app303239.AudioCache.action.DELETE")) {
			String uri = intent
					.getStringExtra("com.mivorio.dev315366.app303239.extra.FROM_URI");
			deleteAudio(uri);
		}
		return START_NOT_STICKY;
	}

	/**
	 * Returning true makes the system call onRebind when clients bind again after all have
	 * unbound.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}
}
