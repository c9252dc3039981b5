package com.mivorio.dev315366.app303239;

/**
 * A {@link Runnable} that shows the track info dialog with only the
 * item's title and description.
 */
final class ShowErrorInfoTask implements Runnable {

	final Radio43817 radio;
	final AudioItem item;

	ShowErrorInfoTask(Radio43817 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		// Unlike the metadata listeners, the item is cleared here before the fields are filled.
		radio.pendingTrackItem = null;
		// Only the title and source are known; every other field is blanked.
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Analytics.trackEvent(
				"Radio",
				"Show Track Info",
				"Error (AssetFileDescriptor)");
	}
}
