package com.mivorio.dev315366.app303239;

/**
 * Receives a live stream's station status from RemoteInfoTask, on the main thread.
 */
interface MetadataCallback
{
	/** metadata is ShoutcastMetadata.empty() when the status page could not be had or read. */
	void onMetadataLoaded(ShoutcastMetadata metadata);
}
