/*
 * Builds Radio43809's track-info state from Shoutcast metadata for an AudioItem and shows it.
 * After removing dialog 3 and calling clearInfoTask, it builds the title and a multi-line status,
 * listener and bitrate block. It blanks artist, album and year, copies the item's description and
 * resets the scroll position. It then sets showingTrackInfo, runs clearPendingTrack, shows dialog
 * 2 and records an analytics event.
 */
package com.mivorio.dev315366.app303239;

final class ShoutcastInfoCallback43809 implements MetadataCallback {
    final com.mivorio.dev315366.app303239.Radio43809 radio;
    final com.mivorio.dev315366.app303239.AudioItem item;

    ShoutcastInfoCallback43809(com.mivorio.dev315366.app303239.Radio43809 radio,
                               com.mivorio.dev315366.app303239.AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(com.mivorio.dev315366.app303239.ShoutcastMetadata metadata) {
        radio.removeDialog(3);
        com.mivorio.dev315366.app303239.Radio43809.clearInfoTask(radio);
        // With the platform separator, a non-empty song title sits below a blank line under the
        // item title, and each statistic gets its own line.
        String newline = System.getProperty("line.separator");
        // Both null and the ShoutcastMetadata.empty() instance, compared by reference, give only
        // the item title and empty Shoutcast text.
        if ((metadata != null) && (metadata != com.mivorio.dev315366.app303239.ShoutcastMetadata.empty())) {
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = (item.getTitle() + newline + newline + metadata.getSongTitle());
            } else {
                radio.trackInfoTitle = (item.getTitle());
            }
            StringBuilder info = new StringBuilder();
            // Any non-zero status reads as online.
            if (metadata.getStatus() != 0) {
                info.append(radio.getString(R.string.metadata_status_online));
            } else {
                info.append(radio.getString(R.string.metadata_status_offline));
            }
            info.append(newline);
            // The current-listeners resource takes two arguments, the current and the unique
            // counts; every other statistic line takes one.
            info.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
            info.append(newline);
            info.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
            info.append(newline);
            info.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
            info.append(newline);
            info.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
            radio.trackInfoShoutcast = (info.toString());
        } else {
            radio.trackInfoTitle = (item.getTitle());
            radio.trackInfoShoutcast = ("");
        }
        radio.trackInfoArtist = ("");
        radio.trackInfoAlbum = ("");
        radio.trackInfoYear = ("");
        radio.trackInfoDescription = (item.getDescription());
        // resetScrollY runs before showDialog, so the dialog is shown with the reset position.
        com.mivorio.dev315366.app303239.Radio43809.resetScrollY(radio);
        radio.showingTrackInfo = (true);
        com.mivorio.dev315366.app303239.Radio43809.clearPendingTrack(radio);
        radio.showDialog(2);
        com.mivorio.dev315366.app303239.Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
