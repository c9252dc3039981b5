/*
 * Called on the main thread with RemoteInfoTask's result. It closes the lookup, fills every
 * trackInfo field that dialog 2 reads, then opens dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app303239;

/**
 * Fills Radio43816's track info from a live stream's Shoutcast status, then shows the track info
 * dialog.
 */
final class RemoteInfoCallback implements MetadataCallback
{
	final Radio43816 radio;
	final AudioItem item;

	RemoteInfoCallback(Radio43816 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(ShoutcastMetadata metadata)
	{
		// Done first, whatever the result, so no lookup counts as running once the info dialog
		// opens.
		radio.removeDialog(3);
		radio.infoTask = null;
		// Without status (the empty() sentinel) only the item's title is shown.
		if (metadata == null || metadata == ShoutcastMetadata.empty())
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		else
		{
			// nl is the platform line separator; it goes between title and song and between the
			// five status lines.
			String nl = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
			{
				// For example, a title Jazz FM with song Blue in Green gives Jazz FM, an empty
				// line, then Blue in Green.
				radio.trackInfoTitle = item.getTitle() + nl + nl + metadata.getSongTitle();
			}
			else
			{
				radio.trackInfoTitle = item.getTitle();
			}
			// A status of 0 reads as offline.
			radio.trackInfoShoutcast = (metadata.getStatus() != 0
					? radio.getString(R.string.metadata_status_online)
					: radio.getString(R.string.metadata_status_offline)) + nl
					+ radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + nl
					+ radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + nl
					+ radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + nl
					+ radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		// A stream has no artist, album or year, so these are blanked rather than left over from
		// an earlier item.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.audioItemForInfo = null;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "7.html");
	}
}
