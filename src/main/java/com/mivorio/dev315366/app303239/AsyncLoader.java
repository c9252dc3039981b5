/*
 * Runs over the playlist of Radio43815 on a background thread and compares each item's cache entry
 * with storage and with the playback service. Corrections go back through cacheService. The result
 * says whether anything was written, and onPostExecute redraws the list only then.
 */
package com.mivorio.dev315366.app303239;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache entries of Radio43815's playlist in line with storage and playback: a cached
 * mark whose file is gone is dropped, queued downloads start while storage is mounted, and only
 * the service's current item may be playing, streaming or paused. The list redraws when an entry
 * changed. The radio field must be set before execute().
 */
final class AsyncLoader extends AsyncTask<Void, Void, Boolean>
{
	Radio43815 radio;

	@Override
	protected final Boolean doInBackground(Void... params)
	{
		boolean changed = false;
		// Without a playlist or a cache service there is nothing to compare, so false comes back
		// and the list stays as drawn.
		if (radio.playlist != null && radio.cacheService != null)
		{
			boolean available = FileUtils.isExternalStorageAvailable();
			boolean mounted = FileUtils.isExternalStorageMounted();
			boolean thisPlaylist = radio.audioService != null && radio.playlist.matches(radio.audioService.getPlaylist());
			// When the service plays some other playlist, the empty placeholder matches no item
			// here. Every PLAYING or STREAMING mark in this list is then set to STOPPED.
			AudioItem current = thisPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
			// The cancel check sits in the loop condition, so a cancelled run stops between items.
			for (int i = 0; i < radio.playlist.size() && !isCancelled(); i++)
			{
				AudioItem item = radio.playlist.getItem(i);
				if (item == null)
				{
					continue;
				}
				String uri = item.getUri();
				boolean isCurrent = AudioItem.isSameItem(item, current);
				if (radio.cacheService.containsItem(uri))
				{
					CacheItem cacheItem = radio.cacheService.getItem(uri);
					// A cached mark survives only while storage is available and the screen still
					// finds the file. For example, with storage removed every entry marked cached
					// gets its playable flag cleared.
					if (cacheItem.isCached() && !(available && radio.isCached(uri)))
					{
						radio.cacheService.setPlayable(uri, false);
						changed = true;
					}
					if (radio.audioService != null)
					{
						CacheState state = cacheItem.getState();
						if (mounted && state == CacheState.QUEUED)
						{
							// Only remote files are downloaded; queued live streams and bundled
							// assets stay queued.
							if (item.isDownloadable() && !item.getTrackType().isLocal())
							{
								radio.cacheService.downloadAudio(uri, false, false);
							}
						}
						else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !isCurrent)
						{
							radio.cacheService.setStatus(uri, CacheState.STOPPED);
							changed = true;
						}
					}
				}
				// After the stop pass above, the current item takes the service's live state.
				// setStatus creates an entry for a URI that had none. A stopped service leaves the
				// mark as it was.
				if (thisPlaylist && isCurrent)
				{
					if (radio.audioService.isPlaying())
					{
						radio.cacheService.setStatus(uri, radio.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
						changed = true;
					}
					else if (radio.audioService.isPaused())
					{
						radio.cacheService.setStatus(uri, CacheState.PAUSED);
						changed = true;
					}
				}
			}
		}
		return changed;
	}

	@Override
	protected final void onPostExecute(Boolean changed)
	{
		BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
		if (!isCancelled() && changed && adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}
}
