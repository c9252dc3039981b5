package com.mivorio.dev315366.app303239;

/**
 * Receives loaded metadata for one item, fills the track info fields and shows the dialog.
 */
final class TrackInfoLoadedListener implements DetailsCallback {
    final Radio43823 radio;
    final AudioItem item;

    TrackInfoLoadedListener(Radio43823 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onDetailsLoaded(TrackMetadata result) {
        // Hide the loading dialog
        this.radio.removeDialog(3);

        // Drop the finished task
        this.radio.trackInfoTask = null;

        // Update the fields with details of file
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still shows the dialog, with artist, album and year blank.
        if (result != null) {
            this.radio.trackInfoArtist = result.getArtist();
            this.radio.trackInfoAlbum = result.getAlbum();
            this.radio.trackInfoYear = result.getYear();
        }
        else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }

        this.radio.trackInfoShoutcast = "";
        // The title and description always come from the item, not from the metadata.
        this.radio.trackInfoDescription = this.item.getDescription();

        // Reset the scroll position
        this.radio.trackInfoScrollY = 0;

        this.radio.showingTrackInfo = true;

        // Show the dialog
        this.radio.pendingTrackInfoItem = null;
        this.radio.showDialog(2);
        
        // The event label marks that metadata was found.
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
