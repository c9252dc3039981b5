/*
 * Handles a failed metadata read for an item. It removes dialog 3 and clears the task and pending
 * track. It then fills the info fields with the item's title and description only, blanks the
 * others and resets the scroll to the top before showing dialog 2.
 */
package com.mivorio.dev315366.app303239;

final class TrackInfoErrorTask implements Runnable {

	private final Radio43809 radio;
	private final AudioItem item;

	TrackInfoErrorTask(Radio43809 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void run() {
		radio.removeDialog(3);
		radio.infoTask = null;
		radio.pendingTrack = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.scrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
