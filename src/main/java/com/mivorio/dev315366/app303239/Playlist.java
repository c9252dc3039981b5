/*
 * PlaylistBuilder and PlaylistStore set the modes and playback state through the package-private
 * fields. The index changes only through setCurrentIndex, advance and previous, which keep it a
 * valid position or -1 while the item list is unchanged. matches compares ids, so a copy loaded
 * from storage counts as the same playlist, while isEqualTo demands the same object.
 */
package com.mivorio.dev315366.app303239;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A station's list of tracks with its current track, modes and playback state. Built by
 * PlaylistBuilder or read by PlaylistStore; the screen, AudioService and the playlist manager share
 * the same instance. The id is also the folder its assets lie under.
 */
public class Playlist
{
	private static final Random random = new Random();

	final String id;
	final String name;
	final String owner;
	final String description;
	final String imageUrl;
	final ExpandMode expandMode;
	final List<AudioItem> items;
	PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	PlaybackState playbackState = PlaybackState.Stopped;
	/**
	 * -1 means no current track. A fresh playlist starts there, so its first sequential advance
	 * gives 0 (-1 + 1).
	 */
	int currentIndex = -1;

	Playlist(String id, String name, String owner, String description, String imageUrl, ExpandMode expandMode, List<AudioItem> items)
	{
		this.id = id;
		this.name = name;
		this.owner = owner;
		this.description = description;
		this.imageUrl = imageUrl;
		this.expandMode = expandMode;
		this.items = items;
	}

	/**
	 * True when the station's list goes through its playlist manager (stored as JSON, refreshed
	 * by expanding) rather than being built in place: some track lives on a server, not in the app.
	 */
	public static boolean isExpandable(Context context, int trackTypesId, int trackFilesId)
	{
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(trackTypesId);
		String[] files = resources.getStringArray(trackFilesId);
		// Pairs run only to the end of the shorter array. An unknown type name makes valueOf throw
		// IllegalArgumentException out of this method.
		for (int i = 0; (i < types.length) && (i < files.length); i++)
		{
			// Example: types {ASSET, FILE} with two non-empty files returns true at index 1, the
			// first non-local entry.
			if (!PlayerType.valueOf(types[i]).isLocal() && (files[i].length() > 0))
				return true;
		}
		return false;
	}

	/** Called by the screens before they compare their playlist with the service's; nothing to do. */
	public static void prepareComparison()
	{
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getFolder()
	{
		return id;
	}

	public String getDescription()
	{
		return description;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public List<AudioItem> getTracks()
	{
		return items;
	}

	public int size()
	{
		return items.size();
	}

	public boolean isValidIndex(int index)
	{
		return (index >= 0) && (index < items.size());
	}

	/** The item at index, or null when there is none. */
	public AudioItem getItem(int index)
	{
		return isValidIndex(index) ? items.get(index) : null;
	}

	/** The URI of the item at index, or null when there is none. */
	public String getUri(int index)
	{
		AudioItem item = getItem(index);
		return (item != null) ? item.getUri() : null;
	}

	public int getCurrentIndex()
	{
		return currentIndex;
	}

	public void setCurrentIndex(int index)
	{
		currentIndex = isValidIndex(index) ? index : -1;
	}

	public boolean isCurrentIndex(int index)
	{
		return (index != -1) && (index == currentIndex);
	}

	public AudioItem getCurrentItem()
	{
		return getItem(currentIndex);
	}

	/** The index of the first item that is the same item, or -1. */
	public int indexOf(AudioItem item)
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (AudioItem.isSameItem(items.get(i), item))
				return i;
		}
		return -1;
	}

	/** The index of the first item with this URI, or -1. */
	public int indexOfUri(String uri)
	{
		for (int i = 0; i < items.size(); i++)
		{
			// A null uri matches nothing, not even an item whose own URI is null.
			if ((uri != null) && uri.equals(items.get(i).getUri()))
				return i;
		}
		return -1;
	}

	/**
	 * Moves to the next track: a random other one in shuffle mode, else the one after. Past the
	 * last, a manual step and ALL_TRACKS start over while an ending track stops (-1); an ending
	 * track with ONE_TRACK stays where it is.
	 */
	public void advance(AdvanceMode mode)
	{
		// Only an AUTOMATIC step on a valid index stays put. A MANUAL step still moves, and -1
		// falls through to a normal move.
		if ((mode == AdvanceMode.AUTOMATIC) && (repeatMode == RepeatMode.ONE_TRACK) && isValidIndex(currentIndex))
			return;
		// Example with 3 items in SEQUENTIAL mode: from 2, MANUAL or ALL_TRACKS gives 0, and an
		// AUTOMATIC step with OFF gives -1; from -1 any step gives 0. Shuffle never runs off the
		// end, so it gives -1 only for an empty list.
		if (playlistMode == PlaylistMode.SHUFFLE)
			currentIndex = randomIndex();
		else if (currentIndex + 1 < items.size())
			currentIndex++;
		else if ((mode == AdvanceMode.MANUAL) || (repeatMode == RepeatMode.ALL_TRACKS))
			currentIndex = items.isEmpty() ? -1 : 0;
		else
			currentIndex = -1;
	}

	/** Moves to the track before, from the first to the last; a random other one in shuffle mode. */
	public void previous()
	{
		// From 0 or -1 the step wraps to the last item; an empty list gives -1 (0 - 1).
		if (playlistMode == PlaylistMode.SHUFFLE)
			currentIndex = randomIndex();
		else if (currentIndex > 0)
			currentIndex--;
		else
			currentIndex = items.size() - 1;
	}

	private int randomIndex()
	{
		// With fewer than two items or no valid current index nothing needs skipping, so any index
		// is drawn; an empty list gives -1.
		if ((items.size() < 2) || !isValidIndex(currentIndex))
			return items.isEmpty() ? -1 : random.nextInt(items.size());
		// Draws from size - 1 slots and shifts those at or past the current index up by one, so
		// the current track is skipped and the others are equally likely. Example: with 4 items
		// and current 1, draws 0, 1, 2 become 0, 2, 3.
		int index = random.nextInt(items.size() - 1);
		return (index >= currentIndex) ? index + 1 : index;
	}

	public PlaylistMode getPlaylistMode()
	{
		return playlistMode;
	}

	public void setPlaylistMode(PlaylistMode mode)
	{
		playlistMode = mode;
	}

	public RepeatMode getRepeatMode()
	{
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode mode)
	{
		repeatMode = mode;
	}

	public PlaybackState getPlayerState()
	{
		return playbackState;
	}

	public void setPlaybackState(PlaybackState state)
	{
		playbackState = state;
	}

	/** True for the same playlist (the same id), whichever object or copy holds it; null gives false. */
	public boolean matches(Playlist other)
	{
		// Example: two playlists with null ids match each other, while a null id and any other id
		// don't.
		return (other != null) && (id == null ? other.id == null : id.equals(other.id));
	}

	/** True only for this very object: a reloaded or rebuilt copy of the same playlist is not. */
	public boolean isEqualTo(Object other)
	{
		return other == this;
	}
}
