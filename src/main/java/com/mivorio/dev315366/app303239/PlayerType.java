/*
 * Names are matched with valueOf, case included, against track_types entries and saved playlists.
 * An unknown name throws IllegalArgumentException.
 */
package com.mivorio.dev315366.app303239;

/**
 * The kind of a track, named in a station's track_types array: a live stream, an asset bundled
 * under the playlist's folder, or a file on a server. STREAM is also the default player preference.
 */
public enum PlayerType
{
	STREAM, ASSET, FILE;

	public boolean isLiveStream()
	{
		return this == STREAM;
	}

	/** Bundled with the app, so never downloaded. */
	public boolean isLocal()
	{
		return this == ASSET;
	}
}
