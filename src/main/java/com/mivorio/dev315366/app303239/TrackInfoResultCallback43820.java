package com.mivorio.dev315366.app303239;

final class TrackInfoResultCallback43820 implements MetadataCallback {
    final Radio43820 radio;
    final AudioItem item;

    TrackInfoResultCallback43820(Radio43820 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(ShoutcastMetadata metadata) {
        radio.removeDialog(3);
        radio.trackInfoAsyncTask = null;

        // The empty() sentinel is compared by identity, so a distinct but equal instance is treated
        // as real metadata.
        if (metadata == null || metadata == ShoutcastMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String newline = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0) {
                // For example, item title "Jazz Radio" and song "Blue in Green" become "Jazz
                // Radio", an empty line, then "Blue in Green", joined with the platform line
                // separator.
                radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            String connectStatus;
            // Any nonzero status counts as online, and only 0 counts as offline.
            if (metadata.getStatus() != 0) {
                connectStatus = radio.getString(R.string.metadata_status_online);
            } else {
                connectStatus = radio.getString(R.string.metadata_status_offline);
            }

            // The lines are ordered as status, current and unique listeners, peak, max and
            // bitrate, each taken from its formatted string resource.
            radio.trackInfoShoutcast = connectStatus + newline + radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newline + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newline + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newline + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Cleared after all fields are filled and just before showDialog(2).
        radio.trackInfoItem = null;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
