/*
 * Builds Radio43818's track info from a stream's Shoutcast metadata and opens dialog 2, after
 * removing dialog 3 and dropping the info task. With usable metadata, the song title is added to
 * the item title and a stats block is composed from localized strings. Artist, album and year are
 * always emptied, the scroll offset resets to 0 and trackInfoItem is cleared before showDialog.
 */
package com.mivorio.dev315366.app303239;

/**
 * A {@link MetadataCallback} that shows the track info dialog with the
 * {@link ShoutcastMetadata} of a track.
 */
final class ShowShoutcastInfoListener2 implements MetadataCallback {

	final Radio43818 radio;
	final AudioItem item;

	ShowShoutcastInfoListener2(Radio43818 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(ShoutcastMetadata metadata) {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		// Null and the shared empty instance, compared by reference, both count as no metadata:
		// the dialog shows only the item title and no stats.
		if (metadata == null || metadata == ShoutcastMetadata.empty()) {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} else {
			String nl = System.getProperty("line.separator");
			// A non-empty song title goes under the station title after a blank line, e.g.
			// "Station" + nl + nl + "Song".
			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + nl + nl + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			StringBuilder sb = new StringBuilder();
			// Status 0 reads as offline and any other value as online; the five lines are joined
			// by the line separator, with none after the bitrate.
			sb.append(metadata.getStatus() != 0
					? radio.getString(R.string.metadata_status_online)
					: radio.getString(R.string.metadata_status_offline))
					.append(nl);
			sb.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(nl);
			sb.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(nl);
			sb.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(nl);
			sb.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
			radio.trackInfoShoutcast = sb.toString();
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();

		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		radio.showDialog(2);
		Analytics.trackEvent(
				"Radio",
				"Show Track Info",
				"7.html");
	}
}
