/*
 * Receives stream metadata for an item and builds the info dialog text. It closes dialog 3 and
 * clears the task. With usable metadata, the song title is appended to the item title and a
 * multi-line stream summary is built. Artist, album and year are always blanked, the scroll is
 * reset to the top, and dialog 2 is shown.
 */
package com.mivorio.dev315366.app303239;

final class TrackInfoShowCallback implements MetadataCallback {

	private final Radio43810 radio;
	private final AudioItem item;

	TrackInfoShowCallback(Radio43810 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onMetadataLoaded(ShoutcastMetadata metadata) {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		// The empty check is by identity against ShoutcastMetadata.empty(), so only that shared
		// instance, or null, counts as no metadata.
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			// A non-empty song title is placed under the item title after two line separators, for
			// example Station, a blank line, then Song. An empty title leaves the item title
			// alone.
			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// Any nonzero status reads as online and zero as offline. Then come lines for current
			// and unique listeners, peak listeners, max listeners and bitrate, each formatted by
			// its string resource and joined by the system line separator.
			radio.trackInfoShoutcast = (metadata.getStatus() != 0 ? radio
					.getString(R.string.metadata_status_online) : radio
					.getString(R.string.metadata_status_offline))
					+ newline
					+ radio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))
					+ newline
					+ radio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())) + newline
					+ radio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())) + newline
					+ radio.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()));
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
		radio.gettingTrackInfo = null;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "7.html");
	}
}
