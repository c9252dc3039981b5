/*
 * Runs when Radio43811's Shoutcast status lookup ends and writes the screen's track-info fields
 * that dialog 2 displays. Dialog 3 is dropped and trackInfoTask cleared first, so the screen sees
 * no lookup in flight. Artist, album and year are always blanked, because a stream status carries
 * none of them. Then it marks dialog 2 as showing, forgets the item, shows the dialog and logs an
 * analytics event.
 */
package com.mivorio.dev315366.app303239;

/**
 * Shoutcast status of a Radio43811 live stream: the item's title (with the stream's song after a
 * blank line), then online or offline, listeners, peak, max and bitrate, one a line. With no
 * status only the title shows.
 */
final class TrackInfoErrorCallback implements MetadataCallback
{
	final Radio43811 radio;
	final AudioItem item;

	TrackInfoErrorCallback(Radio43811 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(ShoutcastMetadata metadata)
	{
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		// This is a reference comparison, so only the exact instance returned by empty() falls to
		// the title-only branch.
		if (metadata != null && metadata != ShoutcastMetadata.empty())
		{
			// One separator, fetched once, joins the title lines and the status lines.
			String eol = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
			{
				radio.trackInfoTitle = item.getTitle() + eol + eol + metadata.getSongTitle();
			}
			else
			{
				radio.trackInfoTitle = item.getTitle();
			}
			// A status of 0 reads as offline and any other value as online. The listeners line
			// takes two format arguments, current and then unique listeners. There is no separator
			// after the bitrate line.
			radio.trackInfoShoutcast = radio.getString(metadata.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
				+ eol + radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
				+ eol + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
				+ eol + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
				+ eol + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		else
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "7.html");
	}
}
