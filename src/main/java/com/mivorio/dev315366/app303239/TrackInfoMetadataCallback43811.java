/*
 * As a DetailsCallback, which TrackInfoLoader accepts, it drops dialog 3 and clears Radio43811's
 * trackInfoTask and trackInfoItem, so no lookup counts as running. It then writes every field
 * dialog 2 reads before showing that dialog and logging an analytics event.
 */
package com.mivorio.dev315366.app303239;

/**
 * Tags of a Radio43811 file or asset: fills the track-info fields (artist, album and year
 * blanked when the tags can't be read) and shows the track-info dialog.
 */
final class TrackInfoMetadataCallback43811 implements DetailsCallback
{
	final Radio43811 radio;
	final AudioItem item;

	TrackInfoMetadataCallback43811(Radio43811 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onDetailsLoaded(TrackMetadata metadata)
	{
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		if (metadata != null)
		{
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();
		}
		else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// A file has no Shoutcast status, so a stream's earlier text is emptied rather than left
		// behind.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// Each new item opens scrolled to its top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
