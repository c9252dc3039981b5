/*
 * Receives media metadata for one item and shows it in the host's track-info dialog. It removes
 * dialog 3 and hides the refresh progress, fills the host's trackInfo fields, populates the
 * dialog, then shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app303239;

final class MetadataTrackInfoCallback implements MediaMetadataCallback {

    final Radio43792 radio;
    final AudioItem item;

    MetadataTrackInfoCallback(Radio43792 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
        return;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata) {
        this.radio.removeDialog(3);
        this.radio.hideRefreshProgress();
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with blank artist, album and year; the title and
        // source always come from the item.
        if (metadata == null) {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        } else {
            this.radio.trackInfoArtist = metadata.getArtist();
            this.radio.trackInfoAlbum = metadata.getAlbum();
            this.radio.trackInfoYear = metadata.getYear();
        }
        // This callback carries no Shoutcast data, so that field is cleared instead of keeping an
        // earlier item's text.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoSource = this.item.getUrl();
        this.radio.populateTrackInfo();
        this.radio.showingTrackInfo = true;
        this.radio.resetTrackInfoState();
        this.radio.showDialog(2);
        Analytics.logEvent("Radio", "Show Track Info", "MediaMetadata");
        return;
    }
}
