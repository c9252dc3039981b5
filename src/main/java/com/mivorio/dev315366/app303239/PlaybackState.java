/*
 * PlaylistStore saves these by name(), so renaming a constant breaks reading saved playlists.
 */
package com.mivorio.dev315366.app303239;

/** The player's state, as AudioService reports it and a playlist carries it. */
public enum PlaybackState
{
	Stopped, Preparing, Playing, Paused
}
