/*
 * Fills Radio43817's track info fields from a track's metadata, then removes dialog 3, drops the
 * info task and opens dialog 2. Title and description come from the item, and the Shoutcast text
 * is cleared. The scroll offset resets to 0, and the event is logged to Analytics.
 */
package com.mivorio.dev315366.app303239;

/**
 * A {@link MediaMetadataCallback} that shows the track info dialog with
 * the {@link TrackMetadata} of a track.
 */
final class ShowMediaMetadataListener implements MediaMetadataCallback {

	final Radio43817 radio;
	final AudioItem item;

	ShowMediaMetadataListener(Radio43817 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(TrackMetadata meta) {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		// Null metadata leaves artist, album and year as empty strings rather than null.
		if (meta != null) {
			radio.trackInfoArtist = meta.getArtist();
			radio.trackInfoAlbum = meta.getAlbum();
			radio.trackInfoYear = meta.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.pendingTrackItem = null;
		radio.showDialog(2);
		Analytics.trackEvent(
				"Radio",
				"Show Track Info",
				"MediaMetadata");
	}
}
