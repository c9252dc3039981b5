/*
 * Fills the track-info fields from loaded TrackMetadata and opens dialog 2, after removing dialog
 * 3 and clearing infoLoadTask. The title always comes from the AudioItem. Artist, album and year
 * come from the details, or are blank when details is null. The Shoutcast text is always blank,
 * and the scroll offset restarts at 0.
 */
package com.mivorio.dev315366.app303239;

final class TrackDetailsCallback implements DetailsCallback
{
	final Radio43825 radio;

	final AudioItem item;

	TrackDetailsCallback(Radio43825 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onDetailsLoaded(TrackMetadata details) {
		radio.removeDialog(3);
		radio.infoLoadTask = null;
		radio.trackInfoTitle = item.getTitle();

		if (details != null) {
			radio.trackInfoArtist = details.getArtist();
			radio.trackInfoAlbum = details.getAlbum();
			radio.trackInfoYear = details.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTrackInfoItem = null;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
	}

}
