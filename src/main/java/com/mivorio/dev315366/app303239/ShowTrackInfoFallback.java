package com.mivorio.dev315366.app303239;

/**
 * Shows the track info dialog with only the item's title and URL when its details could not be
 * read.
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

        // Reset the track info fields
        this.radio.clearTrackInfo();
        // Here the dialog is prepared before the fields are filled, unlike the metadata path.
        this.radio.prepareTrackInfoDialog();

        // Show just the item info
        this.radio.trackInfoTitle    = this.item.getTitle();
        this.radio.trackInfoArtist   = "";
        this.radio.trackInfoAlbum    = "";
        this.radio.trackInfoYear     = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoUrl      = this.item.getUrl();
        
        // Set the text views
        this.radio.refreshTrackInfoViews();
        
        this.radio.showingTrackInfo = true;
        
        // Show the dialog
        this.radio.showDialog(2);
        
        // The event label tells this path apart from the metadata path.
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
