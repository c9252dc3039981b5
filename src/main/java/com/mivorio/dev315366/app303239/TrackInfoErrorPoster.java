/*
 * Ends a Radio43811 track-info request that yields no tags. It drops dialog 3 and clears the task
 * and item the request held. It resets every field dialog 2 reads and puts the scroll offset at
 * the top, then shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app303239;

/**
 * Radio43811 could not open the item's asset: shows the track-info dialog with only the item's
 * title and description, the other fields blanked.
 */
final class TrackInfoErrorPoster implements Runnable
{
	final Radio43811 radio;
	final AudioItem item;

	TrackInfoErrorPoster(Radio43811 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoItem = null;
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
