/*
 * Takes loaded track details for one AudioItem on a Radio43821. It closes dialog 3, clears
 * trackInfoTask, fills the track-info fields from the metadata and the item, then opens dialog 2
 * and logs an analytics event. Null metadata leaves artist, album and year empty.
 */
package com.mivorio.dev315366.app303239;

final class SecondaryTrackInfoCallback implements DetailsCallback {
    final AudioItem item;
    final Radio43821 radio;

    SecondaryTrackInfoCallback(Radio43821 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onDetailsLoaded(TrackMetadata metadata) {
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        if(metadata != null) {
            this.radio.trackInfoArtist = metadata.getArtist();
            this.radio.trackInfoAlbum = metadata.getAlbum();
            this.radio.trackInfoYear = metadata.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }

        // This path never fills the Shoutcast text, so a summary left by SecondaryMetadataCallback
        // is overwritten with an empty string.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // All fields are set before showDialog reads them.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoItem = null;
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
