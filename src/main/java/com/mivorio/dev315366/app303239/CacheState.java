/*
 * Download states and player states share this one enum, so a listener receives both through the
 * same onStatusChange.
 */
package com.mivorio.dev315366.app303239;

/**
 * State of a track in the audio cache: where its download stands, or, for the track in the
 * player, what the player does with it.
 */
public enum CacheState
{
	NONE,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	READY,
	CANCELLED,
	ERROR,
	PLAYING,
	STREAMING,
	PAUSED,
	STOPPED
}
