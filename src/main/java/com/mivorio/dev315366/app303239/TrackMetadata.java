/*
 * Holds three tags, read once in the constructor from a retriever whose data source is already
 * set. The getters return those stored strings, so the retriever can be released after
 * construction, as TrackInfoLoader does.
 */
package com.mivorio.dev315366.app303239;

import android.media.MediaMetadataRetriever;

/**
 * A track's artist, album and year from its tags; a missing tag is null.
 */
final class TrackMetadata
{
	private final String artist;
	private final String album;
	private final String year;

	/** Reads the tags of the source set on the retriever. */
	TrackMetadata(MediaMetadataRetriever retriever)
	{
		artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
	}

	String getArtist()
	{
		return artist;
	}

	String getAlbum()
	{
		return album;
	}

	String getYear()
	{
		return year;
	}
}
