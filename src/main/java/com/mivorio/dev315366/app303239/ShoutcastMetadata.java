/*
 * Immutable. RemoteInfoTask.parse builds it from the page, and RemoteInfoCallback reads it to
 * build the track info text.
 */
package com.mivorio.dev315366.app303239;

/**
 * A live stream's station status as its Shoutcast v1 server's status page /7.html gives it.
 * empty() is the one instance that stands for a page that could not be had or read: callers
 * compare with it by identity.
 */
final class ShoutcastMetadata
{
	/**
	 * Only identity marks the sentinel. A parsed page of all zeros and an empty title is still a
	 * distinct object and counts as real status.
	 */
	private static final ShoutcastMetadata EMPTY = new ShoutcastMetadata(0, 0, 0, 0, 0, 0, "");

	private final int    currentListeners;
	private final int    status;
	private final int    peakListeners;
	private final int    maxListeners;
	private final int    uniqueListeners;
	private final int    bitrate;
	private final String songTitle;

	/**
	 * Parameters follow the page's field order, with status second and unique listeners fifth;
	 * swapping two int arguments still compiles.
	 */
	ShoutcastMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle)
	{
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	static ShoutcastMetadata empty()
	{
		return EMPTY;
	}

	int getCurrentListeners()
	{
		return currentListeners;
	}

	/** The stream status: 0 when the station is off the air. */
	int getStatus()
	{
		return status;
	}

	int getPeakListeners()
	{
		return peakListeners;
	}

	int getMaxListeners()
	{
		return maxListeners;
	}

	int getUniqueListeners()
	{
		return uniqueListeners;
	}

	/** In kbit/s. */
	int getBitrate()
	{
		return bitrate;
	}

	/** The song on the air, entities decoded; never null, empty when the server names none. */
	String getSongTitle()
	{
		return songTitle;
	}
}
