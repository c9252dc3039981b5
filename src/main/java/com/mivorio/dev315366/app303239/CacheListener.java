/*
 * Callback through which the audio cache announces a track's new CacheState, keyed by the track's
 * uri.
 */
package com.mivorio.dev315366.app303239;

/**
 * Told by the audio cache when an entry's state changes.
 */
public interface CacheListener
{
	void onStatusChange(String uri, CacheState status);
}
