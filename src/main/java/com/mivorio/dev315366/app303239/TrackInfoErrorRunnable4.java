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
		radio.trackInfoTask = null;
		// Unlike the metadata listeners, this clears the pending item before the fields are set.
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTitle = (item.getTitle());
		radio.trackInfoArtist = ("");
		radio.trackInfoAlbum = ("");
		radio.trackInfoYear = ("");
		radio.trackInfoShoutcast = ("");
		radio.trackInfoDescription = item.getDescription();
		
		// Scroll back to the top
		radio.trackInfoScrollY = 0;
		
		// Show track info dialog
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
