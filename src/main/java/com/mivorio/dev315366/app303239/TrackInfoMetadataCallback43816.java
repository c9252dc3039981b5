/*
 * Takes the tag result for one Radio43816 item. It drops dialog 3 and clears infoTask and
 * audioItemForInfo to mark the request done. It resets every field dialog 2 reads, the Shoutcast
 * text included, then shows the dialog and logs an analytics event.
 */
package com.mivorio.dev315366.app303239;

/**
 * Fills Radio43816's track info from the tags of a bundled asset or a file, then shows the track
 * info dialog.
 */
final class TrackInfoMetadataCallback43816 implements MediaMetadataCallback
{
	final Radio43816 radio;
	final AudioItem item;

	TrackInfoMetadataCallback43816(Radio43816 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(TrackMetadata metadata)
	{
		radio.removeDialog(3);
		radio.infoTask = null;
		radio.trackInfoTitle = item.getTitle();
		// Tags that could not be read leave artist, album and year blank.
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
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// Zero makes TrackInfoScrollRunnable show the new text from its top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.audioItemForInfo = null;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
