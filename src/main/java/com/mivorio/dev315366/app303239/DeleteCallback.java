/*
 * Created for each deleteAudio call; it holds the uri and path until BackgroundTask reports, then
 * updates the service's entry and broadcasts the outcome.
 */
package com.mivorio.dev315366.app303239;

/**
 * Ends a deleteAudio call once its file is deleted: the entry is no longer cached and READY, and
 * DELETED goes out; a file that could not be deleted ends in ERROR.
 */
final class DeleteCallback
{
	private final AudioCacheService service;
	private final String uri;
	private final String path;

	DeleteCallback(AudioCacheService service, String uri, String path)
	{
		this.service = service;
		this.uri = uri;
		this.path = path;
	}

	void onDeleted(boolean deleted)
	{
		if (deleted)
		{
			// playable is cleared before the status changes and before DELETED is sent.
			service.setPlayable(uri, false);
			service.setStatus(uri, CacheState.READY);
			service.broadcastDeleted(uri, path);
		}
		else
		{
			// Only broadcastErrorMessage is called on this path, and the message includes the path
			// that failed.
			service.broadcastErrorMessage(uri, "Could not delete " + path);
		}
	}
}
