/*
 * A plain three-constant enum with no fields or behaviour of its own.
 */
package com.mivorio.dev315366.app303239;

/** What a playlist does when its track ends: go on, play it again, or start over after the last. */
public enum RepeatMode
{
	OFF, ONE_TRACK, ALL_TRACKS
}
