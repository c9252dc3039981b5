/*
 * Shows track info from the AudioItem alone on the error path named in its analytics label. It
 * closes dialog 3 and clears infoLoadTask and pendingTrackInfoItem. It then blanks artist, album,
 * year and the Shoutcast text and opens dialog 2 at scroll offset 0.
 */
package com.mivorio.dev315366.app303239;

final class ErrorTrackInfoRunnable implements Runnable
{
	final Radio43825 radio;

	final AudioItem item;

	ErrorTrackInfoRunnable(Radio43825 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.infoLoadTask = null;
		radio.pendingTrackInfoItem = null;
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
