package com.mivorio.dev315366.app303239;

/**
 * Shows the track info dialog with only the item's title and description when its details could
 * not be read.
 */
final class ShowTrackInfoFallback implements Runnable {
    final Radio43823 radio;
    final AudioItem item;
    
    ShowTrackInfoFallback(Radio43823 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Hide the loading dialog
        this.radio.removeDialog(3);

        // Drop the finished task
        this.radio.trackInfoTask = null;
        // Here the pending item is cleared before the fields are filled, unlike the metadata path.
        this.radio.pendingTrackInfoItem = null;

        // Show just the item info
        this.radio.trackInfoTitle    = this.item.getTitle();
        this.radio.trackInfoArtist   = "";
        this.radio.trackInfoAlbum    = "";
        this.radio.trackInfoYear     = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        
        // Reset the scroll position
        this.radio.trackInfoScrollY = 0;
        
        this.radio.showingTrackInfo = true;
        
        // Show the dialog
        this.radio.showDialog(2);
        
        // The event label tells this path apart from the metadata path.
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
