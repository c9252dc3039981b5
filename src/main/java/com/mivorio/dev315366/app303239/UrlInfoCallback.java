/*
 * Runs once Radio43789's Shoutcast status lookup ends. It first drops dialog 3 and clears
 * trackInfoLoader. It then writes the title, status text, blanked tags, description and a zero
 * scroll offset that dialog 2 reads. Finally it marks the dialog showing, forgets trackInfoItem,
 * shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app303239;

/**
 * Radio43789's Shoutcast track info: fills the track-info fields from a live stream's status page
 * for one item, then shows dialog 2.
 */
final class UrlInfoCallback implements MetadataCallback
{
	final Radio43789 radio;
	final AudioItem item;

	UrlInfoCallback(Radio43789 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadataLoaded(ShoutcastMetadata metadata)
	{
		radio.removeDialog(3);
		radio.trackInfoLoader = null;
		// Fetched once and used for both the title lines and the status lines.
		String newline = System.getProperty("line.separator");
		// A reference comparison: only the exact ShoutcastMetadata.empty() instance takes the
		// plain-title branch.
		if ((metadata != null) && (metadata != ShoutcastMetadata.empty()))
		{
			// The song title follows the item title after one blank line and is omitted when empty.
			if (metadata.getSongTitle().length() > 0)
				radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			else
				radio.trackInfoTitle = item.getTitle();
			// Status, listener counts and bitrate go on separate lines, with no trailing separator.
			// A non-zero status reads as online.
			StringBuilder info = new StringBuilder();
			if (metadata.getStatus() != 0)
				info.append(radio.getString(R.string.metadata_status_online));
			else
				info.append(radio.getString(R.string.metadata_status_offline));
			info.append(newline);
			// One line carries two values, current listeners and then unique listeners, both as
			// format arguments of the same string resource.
			info.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
			info.append(newline);
			info.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
			info.append(newline);
			info.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
			info.append(newline);
			info.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
			radio.trackInfoShoutcast = info.toString();
		}
		else
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Artist, album and year are always blank here, so an earlier track's values cannot remain.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		// Zero makes each new status open scrolled to its top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// Forgetting the item marks the request as served.
		radio.trackInfoItem = null;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "7.html");
	}
}
