/*
 * Turns Shoutcast metadata for an AudioItem into Radio43795's track-info state and shows it. After
 * removing dialog 3 it builds the title and a multi-line block with status, listener counts and
 * bitrate. It clears artist, album and year, copies the item's details, sets showingTrackInfo,
 * shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app303239;

final class ShoutcastInfoCallback implements MetadataCallback {
    final com.mivorio.dev315366.app303239.Radio43795 radio;
    final com.mivorio.dev315366.app303239.AudioItem item;

    ShoutcastInfoCallback(com.mivorio.dev315366.app303239.Radio43795 radio,
                          com.mivorio.dev315366.app303239.AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(com.mivorio.dev315366.app303239.ShoutcastMetadata metadata) {
        radio.removeDialog(3);
        com.mivorio.dev315366.app303239.Radio43795.access$4200(radio);
        // Lines are joined with the platform separator. A non-empty song title goes two separators
        // below the item title, so a blank line separates them, and each statistic gets its own
        // line.
        String newline = System.getProperty("line.separator");
        // Null and the ShoutcastMetadata.empty() instance are compared by reference. Either one
        // gives only the item title and no Shoutcast text.
        if ((metadata != null) && (metadata != com.mivorio.dev315366.app303239.ShoutcastMetadata.empty())) {
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + newline + newline + metadata
                        .getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            StringBuilder info = new StringBuilder();
            // Any non-zero status counts as online.
            if (metadata.getStatus() != 0) {
                info.append(radio.getString(R.string.metadata_status_online));
            } else {
                info.append(radio.getString(R.string.metadata_status_offline));
            }
            info.append(newline);
            // Each statistic comes from a formatted string resource; the current-listeners line
            // takes two arguments, the current and the unique counts.
            info.append(radio.getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners()));
            info.append(newline);
            info.append(radio.getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners()));
            info.append(newline);
            info.append(radio.getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners()));
            info.append(newline);
            info.append(radio.getString(R.string.metadata_bitrate,
                    metadata.getBitrate()));
            radio.trackInfoShoutcast = info.toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = ("");
        }
        radio.trackInfoArtist = ("");
        radio.trackInfoAlbum = ("");
        radio.trackInfoYear = ("");
        radio.trackInfoExtra = (item.getDetails());
        com.mivorio.dev315366.app303239.Radio43795.access$4600(radio);
        radio.showingTrackInfo = (true);
        com.mivorio.dev315366.app303239.Radio43795.access$5000(radio);
        radio.showDialog(2);
        com.mivorio.dev315366.app303239.Analytics.logEvent("Radio", "Show Track Info", "7.html");
    }
}
