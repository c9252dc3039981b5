/*
 * Adds no filtering or state: every onStatusChange call reaches receiver.service directly, on
 * whatever thread the cache map makes it. That field must therefore be set before changes arrive.
 */
package com.mivorio.dev315366.app303239;

/**
 * Listens to a cache map that the loader receiver put in place: each state change goes out as
 * the service's STATUS_CHANGE broadcast.
 */
final class LoaderCallback implements CacheListener
{
	private final AudioCacheService$AudioCacheLoaderReceiver receiver;

	LoaderCallback(AudioCacheService$AudioCacheLoaderReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public void onStatusChange(String uri, CacheState status)
	{
		receiver.service.broadcastStatusChange(uri, status);
	}
}
