/*
 * Created for each lookup and carrying its AudioItem, so the dialog always shows the item's own
 * title and description, while artist, album and year come from the tags.
 */
package com.mivorio.dev315366.app303239;

/**
 * Fills Radio43829's track-info fields from the tags of a bundled asset or a remote file, then
 * replaces dialog 3 with dialog 2.
 */
final class InfoResultHandler implements MediaMetadataCallback
{
	final Radio43829 radio;
	final AudioItem item;

	InfoResultHandler(Radio43829 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadata(TrackMetadata metadata)
	{
		// Progress dialog 3 is removed and the task reference cleared before any field is filled.
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		// A null result still shows the dialog, with artist, album and year left empty.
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
		// The Shoutcast field is always blank on this path, whatever the tags hold.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		// The flag is raised and pendingItem cleared before showDialog, so the lookup counts as
		// done by the time dialog 2 appears.
		radio.showingTrackInfo = true;
		radio.pendingItem = null;
		radio.showDialog(2);
		// The event label tells this path apart from the "Error (AssetFileDescriptor)" label used
		// when the asset can't be opened.
		Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
