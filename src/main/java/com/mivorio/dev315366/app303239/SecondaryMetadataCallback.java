/*
 * Turns Shoutcast metadata for one AudioItem into the activity's track-info fields and opens
 * dialog 2. It closes dialog 3 and clears trackInfoTask first. It builds a title and a multi-line
 * Shoutcast summary when metadata is present and is not the empty() instance; otherwise it uses
 * the bare title and an empty summary. Artist, album and year are blanked on both paths, and the
 * scroll offset and showingTrackInfo are set before the dialog is shown.
 */
package com.mivorio.dev315366.app303239;

final class SecondaryMetadataCallback implements MetadataCallback {
    final AudioItem item;
    final Radio43821 radio;

    SecondaryMetadataCallback(Radio43821 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(ShoutcastMetadata metadata) {
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
        // The test against empty() compares references, so only that exact object is skipped;
        // other metadata with blank fields still produces a summary.
        if(metadata != null && metadata != ShoutcastMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title follows the title after a blank line.
            if(metadata.getSongTitle().length() > 0) {
                // Example: with title A, song B and a separator of \n, the title becomes A\n\nB.
                this.radio.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }

            StringBuilder builder = new StringBuilder();
            String status;
            // Any non-zero status counts as online, not only 1.
            if(metadata.getStatus() != 0) {
                status = this.radio.getString(R.string.metadata_status_online);
            } else {
                status = this.radio.getString(R.string.metadata_status_offline);
            }

            // Five lines joined by the platform line separator: status, current and unique
            // listeners, peak listeners, max listeners, and bitrate. The current/unique line is
            // formatted from two integers.
            this.radio.trackInfoShoutcast = builder.append(status).append(lineSeparator).append(this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())})).append(lineSeparator).append(this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())})).append(lineSeparator).append(this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())})).append(lineSeparator).append(this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())})).toString();
        } else {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }

        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoItem = null;
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
