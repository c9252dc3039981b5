/*
 * Swaps Radio43829's progress dialog 3 for track-info dialog 2 when the asset can't be opened,
 * blanking every field the file's tags would fill.
 */
package com.mivorio.dev315366.app303239;

/**
 * Posted by Radio43829 when an asset can't be opened: shows dialog 2 with only the item's title
 * and description.
 */
final class InfoErrorPoster implements Runnable
{
	final Radio43829 radio;
	final AudioItem item;

	InfoErrorPoster(Radio43829 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void run()
	{
		radio.removeDialog(3);
		// trackInfoTask and pendingItem are cleared along with removing dialog 3, so the lookup
		// counts as finished.
		radio.trackInfoTask = null;
		radio.pendingItem = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// The dialog opens scrolled to the top, and showingTrackInfo is set before it is shown.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
