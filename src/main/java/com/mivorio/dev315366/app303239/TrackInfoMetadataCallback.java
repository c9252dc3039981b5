/*
 * Receives an item's track metadata and fills the activity's info fields. The title and
 * description come from the item, and artist, album and year come from the metadata. It removes
 * dialog 3, clears the task and pending track, resets the scroll to the top, marks the info as
 * showing and opens dialog 2.
 */
package com.mivorio.dev315366.app303239;

final class TrackInfoMetadataCallback implements MediaMetadataCallback {

	private final Radio43809 radio;
	private final AudioItem item;

	TrackInfoMetadataCallback(Radio43809 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onMetadata(TrackMetadata trackMetadata) {
		radio.removeDialog(3);
		radio.infoTask = null;
		radio.trackInfoTitle = item.getTitle();
		// Null metadata gives blank strings rather than nulls for artist, album and year.
		if (trackMetadata != null) {
			radio.trackInfoArtist = trackMetadata.getArtist();
			radio.trackInfoAlbum = trackMetadata.getAlbum();
			radio.trackInfoYear = trackMetadata.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.scrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTrack = null;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
