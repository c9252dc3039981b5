/*
 * Fills the track-info fields of a Radio43827 screen from a metadata result for one item, then
 * clears the pending state and shows dialog 2.
 */
package com.mivorio.dev315366.app303239;

final class TrackInfoMetadataListener implements MediaMetadataCallback {
    final Radio43827 radio;
    final AudioItem item;

    TrackInfoMetadataListener(Radio43827 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata result) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        // The title and description always come from the item itself, never from the result.
        radio.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year instead of leaving earlier values.
        if (result != null) {
            radio.trackInfoArtist = result.getArtist();
            radio.trackInfoAlbum = result.getAlbum();
            radio.trackInfoYear = result.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The shoutcast text is always cleared on this path.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // The scroll offset is reset, so a later scroll to trackInfoScrollY goes to the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // trackInfoItem is cleared only after the fields are filled, just before the dialog is
        // shown.
        radio.trackInfoItem = null;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
