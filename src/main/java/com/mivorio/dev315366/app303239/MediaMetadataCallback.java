package com.mivorio.dev315366.app303239;

/**
 * Receives a track's tags from AssetInfoTask or TrackInfoLoader, on the main thread.
 */
interface MediaMetadataCallback
{
	/** metadata is null when the track could not be opened or read. */
	void onMetadata(TrackMetadata metadata);
}
