package com.mivorio.dev315366.app303239;

/**
 * Receives a track's tags from AssetInfoTask or TrackInfoLoader, on the main thread; the screens
 * whose callbacks are not MediaMetadataCallbacks use this one.
 */
interface DetailsCallback
{
	/** details is null when the track could not be opened or read. */
	void onDetailsLoaded(TrackMetadata details);
}
