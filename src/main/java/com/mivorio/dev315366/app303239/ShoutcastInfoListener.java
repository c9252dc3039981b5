package com.mivorio.dev315366.app303239;

/**
 * Fills the track info dialog from a Shoutcast result. The title and description come from
 * the item; artist, album and year are always blank.
 */
final class ShoutcastInfoListener implements MetadataCallback {
    final Radio43824 radio;
    final AudioItem item;

    ShoutcastInfoListener(Radio43824 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(ShoutcastMetadata result) {
        // Hide the loading dialog
        this.radio.removeDialog(3);

        // Drop the finished task
        this.radio.trackInfoTask = null;

        // Fill in the fields
        if (result != null && result != ShoutcastMetadata.empty()) {
            final String separator = System.getProperty("line.separator");

            // The stream title follows the item title after a blank line, for example "Station",
            // two separators, then "Song".
            if (result.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() +
                        separator + separator + result.getSongTitle();
            }
            else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }

            // Builds five lines: any nonzero status shows as online, then current and unique
            // listeners, peak, maximum and bitrate. No separator follows the last line.
            this.radio.trackInfoShoutcast = (result.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online)
                            : this.radio.getString(R.string.metadata_status_offline)) + separator +
                            this.radio.getString(R.string.metadata_current_listeners, result.getCurrentListeners(),
                                    result.getUniqueListeners()) + separator +
                            this.radio.getString(R.string.metadata_peak_listeners, result.getPeakListeners()) + separator +
                            this.radio.getString(R.string.metadata_max_listeners, result.getMaxListeners()) + separator +
                            this.radio.getString(R.string.metadata_bitrate, result.getBitrate());
        }
        else {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }

        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();

        // Reset the scroll position for the newly retrieved track info
        this.radio.trackInfoScrollY = 0;

        this.radio.showingTrackInfo = true;

        // Display the dialog
        this.radio.pendingTrackInfoItem = null;
        this.radio.showDialog(2);
        
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
