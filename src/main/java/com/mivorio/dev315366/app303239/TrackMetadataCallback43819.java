/*
 * Radio43819's handler for a finished tag lookup. It drops dialog 3 and clears trackInfoTask and
 * trackInfoItem, so no request counts as pending. It fills every field dialog 2 reads before
 * showing the dialog and logging an analytics event.
 */
package com.mivorio.dev315366.app303239;

/**
 * Fills the track info from media metadata and then shows dialog 2.
 */
final class TrackMetadataCallback43819 implements MediaMetadataCallback {
    final Radio43819 radio;
    final AudioItem item;

    TrackMetadataCallback43819(Radio43819 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;

        radio.trackInfoTitle = item.getTitle();

        // A null result leaves artist, album and year empty and keeps the item title.
        if (metadata != null) {
            radio.trackInfoArtist = metadata.getArtist();
            radio.trackInfoAlbum = metadata.getAlbum();
            radio.trackInfoYear = metadata.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        // A file has no Shoutcast status, so an earlier stream's text must not remain.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Each new item's text opens scrolled to its top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
