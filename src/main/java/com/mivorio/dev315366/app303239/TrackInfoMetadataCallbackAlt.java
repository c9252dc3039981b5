/*
 * Metadata callback for Radio43810. It closes dialog 3 and drops trackInfoTask. It copies title
 * and description from the item and artist, album and year from the metadata, blanking the
 * shoutcast text. It then resets the scroll, clears gettingTrackInfo, sets showingTrackInfo and
 * opens dialog 2.
 */
package com.mivorio.dev315366.app303239;

final class TrackInfoMetadataCallbackAlt implements MediaMetadataCallback {

	private final Radio43810 radio;
	private final AudioItem item;

	TrackInfoMetadataCallbackAlt(Radio43810 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onMetadata(TrackMetadata metadata) {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		// With null metadata the three fields become empty strings, so the dialog never receives
		// null text.
		if (metadata != null) {
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.gettingTrackInfo = null;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
