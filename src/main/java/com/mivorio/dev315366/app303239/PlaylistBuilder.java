/*
 * Setters fill private fields and return this for chaining. addTracks appends to added on each
 * call, while setTracks replaces only the leading list. build() joins tracks then added into a new
 * list, so later setter calls don't change the returned playlist's items. state is volatile, so a
 * cancel() from another thread is seen by the addTracks loop and by build's final check.
 */
package com.mivorio.dev315366.app303239;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist: its name (which is also its id and asset folder), modes and owner, and its
 * tracks from the station's four parallel arrays (files, titles, descriptions, track types).
 * It may be cancelled from another thread; build() then gives null, as it does after arrays that
 * don't match.
 */
public class PlaylistBuilder
{
	private String id;
	private String name;
	private String owner;
	private String description;
	private String imageUrl;
	private ExpandMode expandMode = ExpandMode.AUTOMATIC;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * -1 leaves the built playlist without a current track. build passes the value through
	 * setCurrentIndex, which turns any out-of-range value into -1.
	 */
	private int position = -1;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	private final List<AudioItem> added = new ArrayList<AudioItem>();
	/**
	 * build moves this from PENDING to RUNNING to FINISHED. FAILED and CANCELLED stop both the
	 * adding loop and build.
	 */
	private volatile CancelState state = CancelState.PENDING;

	public PlaylistBuilder(Context context)
	{
	}

	public PlaylistBuilder(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public PlaylistBuilder setName(String name)
	{
		// The name doubles as the id, so two playlists built with the same name match each other.
		this.id = name;
		this.name = name;
		return this;
	}

	public PlaylistBuilder setOwner(String owner)
	{
		this.owner = owner;
		return this;
	}

	public PlaylistBuilder setDescription(String description)
	{
		this.description = description;
		return this;
	}

	public PlaylistBuilder setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
		return this;
	}

	public PlaylistBuilder setExpandMode(ExpandMode mode)
	{
		expandMode = mode;
		return this;
	}

	public PlaylistBuilder setPlaylistMode(PlaylistMode mode)
	{
		playlistMode = mode;
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode mode)
	{
		repeatMode = mode;
		return this;
	}

	/** The current index of the built playlist. */
	public PlaylistBuilder setPosition(int position)
	{
		this.position = position;
		return this;
	}

	/** The tracks that come before those of the arrays. */
	public PlaylistBuilder setTracks(List<AudioItem> tracks)
	{
		this.tracks.clear();
		if (tracks != null)
			this.tracks.addAll(tracks);
		return this;
	}

	/** Adds the tracks of the four string-array resources. */
	public PlaylistBuilder addTracks(Context context, int filesId, int titlesId, int descriptionsId, int trackTypesId)
	{
		Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesId), resources.getStringArray(titlesId), resources.getStringArray(descriptionsId), resources.getStringArray(trackTypesId));
	}

	/**
	 * Adds one track for each index of the four parallel arrays. Arrays of different lengths or an
	 * unknown track type make build() fail.
	 */
	public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes)
	{
		// A mismatch sets FAILED, which ends the loop below before its first pass, so indexes
		// never run past the shorter arrays.
		if ((titles.length != files.length) || (descriptions.length != files.length) || (trackTypes.length != files.length))
			failed();
		for (int i = 0; (i < files.length) && (state == CancelState.PENDING); i++)
		{
			try
			{
				// Example: a type entry in lower case, such as stream, makes valueOf throw, since
				// the constants are upper case.
				added.add(new AudioItem(files[i], titles[i], descriptions[i], PlayerType.valueOf(trackTypes[i])));
			}
			catch (IllegalArgumentException e)
			{
				failed();
			}
		}
		return this;
	}

	/** The playlist, or null when cancelled or when the arrays of a track didn't match. */
	public Playlist build()
	{
		// An earlier build also leaves state FINISHED, so a second call returns null too.
		if (state != CancelState.PENDING)
			return null;
		state = CancelState.RUNNING;
		List<AudioItem> items = new ArrayList<AudioItem>(tracks);
		items.addAll(added);
		Playlist playlist = new Playlist(id, name, owner, description, imageUrl, expandMode, items);
		playlist.playlistMode = playlistMode;
		playlist.repeatMode = repeatMode;
		playlist.setCurrentIndex(position);
		// A cancel() made from another thread while the playlist was being assembled is caught
		// here, and the finished object is dropped.
		if (state == CancelState.CANCELLED)
			return null;
		state = CancelState.FINISHED;
		return playlist;
	}

	private void failed()
	{
		if (state != CancelState.CANCELLED)
			state = CancelState.FAILED;
	}

	public void cancel()
	{
		// Overwrites any state, even FINISHED, so isCancelled is true after this whatever happened
		// before.
		state = CancelState.CANCELLED;
	}

	public boolean isCancelled()
	{
		return state == CancelState.CANCELLED;
	}

	public boolean isPending()
	{
		return state == CancelState.PENDING;
	}

	public boolean isRunning()
	{
		return state == CancelState.RUNNING;
	}
}
