/*
 * Passed to Playlist.advance by AudioService: skip requests send MANUAL and track completion sends
 * AUTOMATIC.
 */
package com.mivorio.dev315366.app303239;

/**
 * Why a playlist moves to another track: the listener asked (MANUAL), or the track ended
 * (AUTOMATIC, where RepeatMode.ONE_TRACK keeps the same track).
 */
public enum AdvanceMode
{
	MANUAL, AUTOMATIC
}
