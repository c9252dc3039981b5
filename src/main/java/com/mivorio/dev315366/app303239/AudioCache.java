/*
 * Interface to the store of cache records, keyed by track URI, that the screens and the cache
 * service use. The getters read one entry. generateFilePath joins getCacheDirectory with
 * getCacheKey to name a track's file. A listener set with setListener hears of status changes.
 */
package com.mivorio.dev315366.app303239;

/**
 * The audio cache: per track URI, its download state, whether its file is cached, the file's path
 * and a saved position. AudioCacheMap holds it; AudioCacheService hands each call on to its map.
 */
public interface AudioCache
{
	CacheItem getItem(String url);

	/** The folder on external storage that holds the cached files. */
	String getCacheDirectory();

	void setListener(CacheListener listener);

	void setProgress(String url, int progress);

	void putItem(String uri, int max, CacheState state);

	void setStatus(String url, CacheState status);

	void setPath(String uri, String path);

	void setPlayable(String url, boolean playable);

	boolean containsItem(String uri);

	/** True when the entry is marked cached, whatever its path. */
	boolean hasCachedFile(String uri);

	CacheState getStatus(String url);

	String getFilePath(String url);

	String getCacheKey(String url);

	/** The path under getCacheDirectory() where the track's file is stored. */
	String generateFilePath(String uri);
}
