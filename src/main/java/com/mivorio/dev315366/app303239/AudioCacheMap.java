/*
 * Keeps cache records in a HashMap keyed by URI and holds one CacheListener, which hears of every
 * status change. Readers never create entries. Setters go through item(), which adds a missing
 * entry, and putItem replaces an entry outright. writeToParcel and CREATOR share one field order:
 * the count first, then for each entry its URI, state name, playable flag as 0 or 1, path,
 * progress and max.
 */
package com.mivorio.dev315366.app303239;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache in memory: track URI to CacheItem. A setter on a URI that has no entry yet
 * creates it. Parcelled whole to AudioCacheSaver and back from AudioCacheLoader.
 */
public class AudioCacheMap implements AudioCache, Parcelable
{
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>()
	{
		@Override
		public AudioCacheMap createFromParcel(Parcel in)
		{
			AudioCacheMap map = new AudioCacheMap();
			for (int count = in.readInt(); count > 0; count--)
			{
				CacheItem item = new CacheItem();
				String uri = in.readString();
				// valueOf throws on a name that CacheState lacks, and AudioCacheLoader turns that
				// into its ERROR broadcast.
				item.state = CacheState.valueOf(in.readString());
				item.playable = in.readInt() != 0;
				item.path = in.readString();
				item.progress = in.readInt();
				item.max = in.readInt();
				// A URI that appears twice in the parcel keeps its last entry.
				map.items.put(uri, item);
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size)
		{
			return new AudioCacheMap[size];
		}
	};

	private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();

	private CacheListener listener;

	/** The entry for uri, created when missing. */
	private CacheItem item(String uri)
	{
		CacheItem item = items.get(uri);
		if (item == null)
		{
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	@Override
	public CacheItem getItem(String url)
	{
		CacheItem item = items.get(url);
		// An unknown URI gives the empty item instead of null, so callers can read its state
		// without a null check, and nothing is added to the map.
		return item != null ? item : CacheItem.empty();
	}

	/** The app's folder on external storage, as Context.getExternalCacheDir() names it. */
	@Override
	public String getCacheDirectory()
	{
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.mivorio.dev315366.app303239/cache").getPath();
	}

	@Override
	public void setListener(CacheListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void setProgress(String url, int progress)
	{
		item(url).progress = progress;
	}

	@Override
	public void putItem(String uri, int max, CacheState state)
	{
		// The new item drops any earlier state, progress, path and playable flag for the URI.
		// setStatus then finds this item, sets its state and tells the listener.
		CacheItem item = new CacheItem();
		item.max = max;
		items.put(uri, item);
		setStatus(uri, state);
	}

	@Override
	public void setStatus(String url, CacheState status)
	{
		item(url).state = status;
		// With no listener set, the change is only stored.
		if (listener != null)
		{
			listener.onStatusChange(url, status);
		}
	}

	@Override
	public void setPath(String uri, String path)
	{
		item(uri).path = path;
	}

	@Override
	public void setPlayable(String url, boolean playable)
	{
		item(url).playable = playable;
	}

	@Override
	public boolean containsItem(String uri)
	{
		return items.containsKey(uri);
	}

	@Override
	public boolean hasCachedFile(String uri)
	{
		return getItem(uri).isCached();
	}

	@Override
	public CacheState getStatus(String url)
	{
		return getItem(url).getState();
	}

	@Override
	public String getFilePath(String url)
	{
		return getItem(url).path;
	}

	/** The MD5 of the URL in hex: a file name that stands for the track. */
	@Override
	public String getCacheKey(String url)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			// A signum of 1 reads the 16 digest bytes as a positive number, and %032x pads the hex
			// back to 32 digits. For example, a digest whose first byte is zero would otherwise
			// print only 30 digits.
			return String.format("%032x", new BigInteger(1, digest));
		}
		catch (NoSuchAlgorithmException e)
		{
			// Every Java platform must provide MD5, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String generateFilePath(String uri)
	{
		return new File(getCacheDirectory(), getCacheKey(uri)).getPath();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// The count goes first so that createFromParcel knows how many entries to read.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet())
		{
			CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			out.writeString(item.state.name());
			out.writeInt(item.playable ? 1 : 0);
			out.writeString(item.path);
			out.writeInt(item.progress);
			out.writeInt(item.max);
		}
	}
}
