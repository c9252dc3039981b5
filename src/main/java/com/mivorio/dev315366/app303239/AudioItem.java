/*
 * The URI, title, description and kind are fixed at construction. The artist, album, year and
 * comments fields stay writable within the package and are set afterwards. isAsset, isDownloadable
 * and hasShareableUri all follow from the PlayerType. isSameItem is how the service and the
 * screens decide that two separately built items are the same track. The parcel holds uri, title,
 * description, kind name and the four tags, in that order.
 */
package com.mivorio.dev315366.app303239;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its URI (a URL, or an asset's name under the playlist's folder), its
 * title and description from the station's arrays, its kind, and the tags known for it. Parcelable,
 * so that intents and saved state can carry it.
 */
public class AudioItem implements Parcelable
{
	private final String uri;
	private final String title;
	private final String description;
	private final PlayerType trackType;
	String artist;
	String album;
	String year;
	String comments;

	AudioItem(String uri, String title, String description, PlayerType trackType)
	{
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.trackType = trackType;
	}

	/** A placeholder for "no item", never the same item as any other. */
	public static AudioItem empty()
	{
		// The kind is set only so that it is never null; STREAM makes isDownloadable false.
		return new AudioItem(null, null, null, PlayerType.STREAM);
	}

	/** True when both are items with the same URI and title; either may be null. */
	public static boolean isSameItem(AudioItem a, AudioItem b)
	{
		// Titles are compared too, so two entries with one URL but different titles count as
		// different tracks. For example, a live stream listed twice under two names counts twice.
		return (a != null) && (b != null) && (a.uri != null) && a.uri.equals(b.uri)
				&& ((a.title == null) ? (b.title == null) : a.title.equals(b.title));
	}

	public String getUri()
	{
		return uri;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public PlayerType getTrackType()
	{
		return trackType;
	}

	public String getArtist()
	{
		return artist;
	}

	public String getAlbum()
	{
		return album;
	}

	public String getYear()
	{
		return year;
	}

	public String getComments()
	{
		return comments;
	}

	public boolean isAsset()
	{
		return trackType.isLocal();
	}

	/** A remote file, which the cache may download; live streams and assets are not. */
	public boolean isDownloadable()
	{
		return trackType == PlayerType.FILE;
	}

	/** True when the URI is a web address, which the share and now-playing texts then show. */
	public boolean hasShareableUri()
	{
		// For example, an http URL counts, while a bare name with no scheme does not.
		return !isAsset() && (uri != null) && uri.contains("://");
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(trackType.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
		out.writeString(comments);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>()
	{
		@Override
		public AudioItem createFromParcel(Parcel in)
		{
			// Java evaluates arguments left to right, so the three reads match the uri, title,
			// description order of writeToParcel. valueOf throws on an unknown kind name.
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), PlayerType.valueOf(in.readString()));
			item.artist = in.readString();
			item.album = in.readString();
			item.year = in.readString();
			item.comments = in.readString();
			return item;
		}

		@Override
		public AudioItem[] newArray(int size)
		{
			return new AudioItem[size];
		}
	};
}
