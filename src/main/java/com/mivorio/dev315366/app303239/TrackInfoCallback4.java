/*
 * Turns Shoutcast metadata for an AudioItem into the Radio43825 track-info fields and opens dialog
 * 2. It removes dialog 3 and clears infoLoadTask first, on every result. Usable metadata adds the
 * song title under the item title and builds a status block with listener counts and bitrate. A
 * null or empty result leaves only the item title and an empty status text. Artist, album and year
 * are blanked in every case.
 */
package com.mivorio.dev315366.app303239;

final class TrackInfoCallback4 implements MetadataCallback
{
	final Radio43825 radio;

	final AudioItem item;

	TrackInfoCallback4(Radio43825 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(ShoutcastMetadata metadata) {
		radio.removeDialog(3);
		radio.infoLoadTask = null;

		// Only null or the very instance returned by ShoutcastMetadata.empty() (compared by
		// identity) counts as no metadata.
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			String separator = System.getProperty("line.separator");

			if (metadata.getSongTitle().length() > 0) {
				// Example: "Station" and "Song" become "Station", a blank line, then "Song".
				radio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}

			StringBuilder sb = new StringBuilder();
			// Status 0 means offline; any other value means online.
			if (metadata.getStatus() != 0) {
				sb.append(radio.getString(R.string.metadata_status_online));
			} else {
				sb.append(radio.getString(R.string.metadata_status_offline));
			}
			sb.append(separator);
			sb.append(radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())));
			sb.append(separator);
			sb.append(radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())));
			sb.append(separator);
			sb.append(radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())));
			sb.append(separator);
			sb.append(radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())));
			radio.trackInfoShoutcast = sb.toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}

		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTrackInfoItem = null;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "7.html");
	}
}
