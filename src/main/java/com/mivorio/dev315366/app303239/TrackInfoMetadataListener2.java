/*
 * Fills the track-info fields of a Radio43828 screen from a metadata result for one item, using
 * the screen's static helpers to clear the task, item and scroll offset.
 */
package com.mivorio.dev315366.app303239;

final class TrackInfoMetadataListener2 implements MediaMetadataCallback {
    final Radio43828 radio;
    final AudioItem item;

    TrackInfoMetadataListener2(Radio43828 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata result) {
        radio.removeDialog(3);
        Radio43828.clearTrackInfoTask(radio);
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
        Radio43828.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        // The item is cleared only after the fields are filled, just before showDialog(2).
        Radio43828.clearTrackInfoItem(radio);
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
