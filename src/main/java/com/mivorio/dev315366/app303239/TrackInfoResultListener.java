/*
 * Builds the track-info fields for a Radio43828 item from shoutcast metadata, then shows dialog 2.
 * A usable result adds its song title under the item title and produces a five-line status text. A
 * null result, or the shared empty instance, falls back to the bare item title and an empty
 * status.
 */
package com.mivorio.dev315366.app303239;

final class TrackInfoResultListener implements MetadataCallback {
    final Radio43828 radio;
    final AudioItem item;

    TrackInfoResultListener(Radio43828 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(ShoutcastMetadata result) {
        radio.removeDialog(3);
        Radio43828.clearTrackInfoTask(radio);
        // The != test compares identity, so only the exact instance returned by
        // ShoutcastMetadata.empty() counts as empty.
        if (result != null && result != ShoutcastMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            int titleLength = result.getSongTitle().length();
            if (titleLength > 0) {
                // Example: item title "Jazz FM" and song "Blue" give "Jazz FM", a blank line, then
                // "Blue", using the platform line separator.
                radio.trackInfoTitle = item.getTitle() + newline + newline + result.getSongTitle();
            }
            else {
                radio.trackInfoTitle = item.getTitle();
            }
            // The lines are online or offline depending on whether status is nonzero, then current
            // and unique listeners, peak, max and bitrate, joined by the separator with none after
            // the last.
            radio.trackInfoShoutcast = new StringBuilder().append((result.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))).append(newline)
                .append(radio.getString(R.string.metadata_current_listeners, new Object[] {Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())})).append(newline)
                .append(radio.getString(R.string.metadata_peak_listeners, new Object[] {Integer.valueOf(result.getPeakListeners())})).append(newline)
                .append(radio.getString(R.string.metadata_max_listeners, new Object[] {Integer.valueOf(result.getMaxListeners())})).append(newline)
                .append(radio.getString(R.string.metadata_bitrate, new Object[] {Integer.valueOf(result.getBitrate())}))
              .toString();
        }
        else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blank on this path.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        Radio43828.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        // The item is cleared after every field is set, just before showDialog(2).
        Radio43828.clearTrackInfoItem(radio);
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
