/*
 * Fills the track-info fields of Radio43816 that dialog 2 shows. It first drops dialog 3 and
 * clears any pending info lookup, then blanks every tag, resets the scroll to the top and shows
 * the dialog. Finally it records the event with the error label.
 */
package com.mivorio.dev315366.app303239;

/**
 * Posted by Radio43816 when a bundled asset can't be opened: shows the track info dialog with the
 * item's title and description only.
 */
final class AssetErrorRunnable implements Runnable
{
	final Radio43816 radio;
	final AudioItem item;

	AssetErrorRunnable(Radio43816 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.infoTask = null;
		radio.audioItemForInfo = null;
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
