/*
 * Fallback when the item's metadata cannot be read. It closes dialog 3, clears trackInfoTask and
 * gettingTrackInfo, and sets only the title and description from the item, with the other fields
 * blank. It then scrolls the info to the top and shows dialog 2.
 */
package com.mivorio.dev315366.app303239;

final class TrackInfoErrorTaskAlt implements Runnable {

	private final Radio43810 radio;
	private final AudioItem item;

	TrackInfoErrorTaskAlt(Radio43810 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void run() {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.gettingTrackInfo = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
