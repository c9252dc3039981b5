/*
 * Mutable record that the cache keeps for each track; the cache sets the package-private fields
 * directly, and isCached and getState are the public way to read them.
 */
package com.mivorio.dev315366.app303239;

/**
 * One track's entry in the audio cache.
 */
public final class CacheItem
{
	CacheState state = CacheState.NONE;

	/** True while the track's file is in the cache and can be played from there. */
	boolean playable;

	String path = "";

	/** Saved play position. */
	int progress;

	int max;

	/** A new entry that is not cached: NONE, with no path. */
	public static CacheItem empty()
	{
		return new CacheItem();
	}

	public boolean isCached()
	{
		// This reads playable rather than state, so an entry whose state is DOWNLOADED still
		// reports false until playable is set.
		return playable;
	}

	public CacheState getState()
	{
		return state;
	}
}
