/*
 * Lets the cache report changes without knowing about broadcasts: every call is passed unchanged
 * to AudioCacheService.broadcastStatusChange.
 */
package com.mivorio.dev315366.app303239;

/**
 * Sends each state change of the service's cache as the service's STATUS_CHANGE broadcast.
 */
final class CacheChangeListener implements CacheListener
{
	private final AudioCacheService service;

	CacheChangeListener(AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onStatusChange(String uri, CacheState status)
	{
		service.broadcastStatusChange(uri, status);
	}
}
