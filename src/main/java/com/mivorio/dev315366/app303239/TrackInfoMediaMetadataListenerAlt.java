/*
 * Takes loaded track details, fills the activity's shared track info fields from the item and the
 * metadata, then removes dialog 3 and shows dialog 2. The shoutcast field is emptied on this path,
 * and trackScrollY is reset so the dialog opens at the top.
 */
package com.mivorio.dev315366.app303239;

final class TrackInfoMediaMetadataListenerAlt implements DetailsCallback {
	final Radio43815 radio;
	final AudioItem item;
    
    TrackInfoMediaMetadataListenerAlt(final Radio43815 radio, final AudioItem item) {
    	this.radio = radio;		
    	this.item = item;
    }
	
	@Override
	public final void onDetailsLoaded(final TrackMetadata metadata) {
		// Remove progress dialog
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoTitle = (item.getTitle());
		// Null metadata blanks artist, album and year, so the shared fields keep no values from an
		// earlier track.
		if (metadata != null) {
			radio.trackInfoArtist = (metadata.getArtist());
			radio.trackInfoAlbum = (metadata.getAlbum());
			radio.trackInfoYear = (metadata.getYear());
		} else {
			radio.trackInfoArtist = ("");
			radio.trackInfoAlbum = ("");
			radio.trackInfoYear = ("");
		}
		radio.trackInfoShoutcast = ("");
		radio.trackInfoDescription = item.getDescription();
		
		// Scroll back to the top
		radio.trackScrollY = 0;
		
		// Show track info dialog
		radio.showingTrackInfo = true;
		// The pending item is cleared only after every field is set, just before the dialog is
		// shown.
		radio.pendingInfoItem = null;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
