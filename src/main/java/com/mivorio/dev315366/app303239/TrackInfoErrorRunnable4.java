package com.mivorio.dev315366.app303239;

/**
 * Fallback when track details could not be read. It shows dialog 2 with only the item's title and
 * artwork.
 */
final class TrackInfoErrorRunnable4 implements Runnable {
    final Radio43814 radio;
    final AudioItem item;
    
    TrackInfoErrorRunnable4(final Radio43814 radio, final AudioItem item) {
    	this.radio = radio;		
    	this.item = item;
    }
    
    @Override
    public final void run() {
		// Remove progress dialog
		radio.removeDialog(3);
		radio.enableOrientationChanges();
		// Unlike the metadata listeners, this initialises the dialog before the fields are set.
		radio.initializeTrackInfoDialog();
		radio.trackInfoTitle = (item.getTitle());
		radio.trackInfoArtist = ("");
		radio.trackInfoAlbum = ("");
		radio.trackInfoYear = ("");
		radio.trackInfoShoutcast = ("");
		radio.trackInfoArtwork = item.getArtwork();
		
		// Create bitmap
		radio.createTrackInfoBitmap();
		
		// Show track info dialog
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
