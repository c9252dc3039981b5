/*
 * Shows Shoutcast metadata for one item in Radio43793's track-info dialog. It removes dialog 3 and
 * drops trackInfoTask, builds the title and status text, and blanks artist, album and year. It
 * takes the item's description as the info text, then marks the dialog showing, clears
 * trackInfoItem, shows dialog 2 and records an analytics event.
 */
package com.mivorio.dev315366.app303239;

final class TrackInfoCallbackAlt implements MetadataCallback {

    final Radio43793 radio;
    final AudioItem item;

    TrackInfoCallbackAlt(Radio43793 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
        return;
    }

    @Override
    public final void onMetadataLoaded(ShoutcastMetadata metadata) {
        this.radio.removeDialog(3);
        // The finished lookup's task reference is dropped here, before any fields are built.
        this.radio.trackInfoTask = null;
        // Null, or the very instance ShoutcastMetadata.empty() returns, leaves only the item's
        // title and an empty status text.
        if ((metadata == null) || (metadata == ShoutcastMetadata.empty())) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            String separator = System.getProperty("line.separator");
            // An empty song title keeps the bare item title; otherwise the song follows after a
            // blank line, e.g. "Morning Mix", empty line, "Blue".
            if (metadata.getSongTitle().length() <= 0) {
                this.radio.trackInfoTitle = this.item.getTitle();
            } else {
                this.radio.trackInfoTitle = new StringBuilder().append(this.item.getTitle()).append(separator).append(separator).append(metadata.getSongTitle()).toString();
            }
            // Five lines joined by the line separator: online when getStatus() is nonzero, else
            // offline; then current with unique listeners, peak, max and bitrate, each formatted
            // through a string resource.
            this.radio.trackInfoShoutcast = new StringBuilder().append((metadata.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline))).append(separator).append(this.radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()) })).append(separator).append(this.radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(metadata.getPeakListeners()) })).append(separator).append(this.radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(metadata.getMaxListeners()) })).append(separator).append(this.radio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(metadata.getBitrate()) })).toString();
        }
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // The new info dialog opens at the top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // showingTrackInfo is set and trackInfoItem cleared before showDialog, so the dialog is
        // built with these values in place.
        this.radio.trackInfoItem = null;
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
        return;
    }
}
