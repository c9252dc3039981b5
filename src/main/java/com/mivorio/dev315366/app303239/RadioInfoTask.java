/*
 * doInBackground walks the playlist on a worker thread, correcting the cache service's status for
 * each item and setting the current item's status from the player. It returns whether any status
 * was written. onPostExecute, on the main thread, refreshes the list adapter only in that case.
 */
package com.mivorio.dev315366.app303239;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Radio43829's cache task: reconciles the cache service's per-track flags with storage and the
 * player, and redraws the list when anything changed. radio must be assigned before execute.
 */
final class RadioInfoTask extends AsyncTask<Void, Void, Boolean>
{
	Radio43829 radio;

	@Override
	protected Boolean doInBackground(Void... params)
	{
		boolean changed = false;
		// With no playlist or cache service there is nothing to reconcile, and false means no
		// redraw.
		if ((radio.playlist == null) || (radio.audioCacheService == null))
			return changed;
		// Read once per run, so a storage change during the loop only counts on the next run.
		boolean storageAvailable = FileUtils.isExternalStorageAvailable();
		boolean storageMounted = FileUtils.isExternalStorageMounted();
		// The current track only counts while the service plays this playlist.
		boolean samePlaylist = (radio.audioService != null) && radio.playlist.matches(radio.audioService.getPlaylist());
		AudioItem currentItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
		int count = radio.playlist.size();
		// isCancelled is checked before each item, so a cancel ends the walk at the next one.
		for (int i = 0; (i < count) && !isCancelled(); i++)
		{
			AudioItem item = radio.playlist.getItem(i);
			if (item == null)
				continue;
			String uri = item.getUri();
			boolean isCurrent = AudioItem.isSameItem(item, currentItem);
			if (radio.audioCacheService.containsItem(uri))
			{
				CacheItem cacheItem = radio.audioCacheService.getItem(uri);
				// A cached flag stays only while storage is available and the file exists.
				if (cacheItem.isCached() && !(storageAvailable && radio.isCached(uri)))
				{
					// This write is made only when a set flag fails the check; items whose flag is
					// already clear are left untouched.
					radio.audioCacheService.setPlayable(uri, false);
					changed = true;
				}
				CacheState state = cacheItem.getState();
				// Without the audio service only the cached flags are checked.
				if (radio.audioService == null)
					continue;
				// A queued remote item that is not local is downloaded while storage is mounted.
				if (storageMounted && (state == CacheState.QUEUED))
				{
					// The download request does not set changed, so on its own it never redraws
					// the list.
					if (item.isDownloadable() && !item.getTrackType().isLocal())
						radio.audioCacheService.downloadAudio(uri, false, false);
				}
				else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && (!samePlaylist || !isCurrent))
				{
					// A leftover PLAYING or STREAMING status on any item other than the player's
					// current one in this playlist becomes STOPPED.
					radio.audioCacheService.setStatus(uri, CacheState.STOPPED);
					changed = true;
				}
			}
			// The current track takes its state from the player.
			if (samePlaylist && isCurrent)
			{
				// This runs whether or not the cache service holds the item; a current item that
				// is neither playing nor paused keeps its status.
				if (radio.audioService.isPlaying())
				{
					radio.audioCacheService.setStatus(uri, radio.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
					changed = true;
				}
				else if (radio.audioService.isPaused())
				{
					radio.audioCacheService.setStatus(uri, CacheState.PAUSED);
					changed = true;
				}
			}
		}
		return changed;
	}

	@Override
	protected void onPostExecute(Boolean changed)
	{
		// A cancelled task never redraws the list.
		if (!isCancelled() && changed)
		{
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
