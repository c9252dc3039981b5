/*
 * Turns loaded track details for an AudioItem into the activity's track-info state and shows it.
 * It removes dialog 3 and takes title and details from the item. Artist, album and year come from
 * the metadata, and the Shoutcast text is cleared. It then sets showingTrackInfo, shows dialog 2
 * and logs an analytics event.
 */
package com.mivorio.dev315366.app303239;

final class MediaMetadataCallback2 implements DetailsCallback {
    final com.mivorio.dev315366.app303239.Radio43795 radio;
    final com.mivorio.dev315366.app303239.AudioItem item;

    MediaMetadataCallback2(com.mivorio.dev315366.app303239.Radio43795 radio,
                           com.mivorio.dev315366.app303239.AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onDetailsLoaded(com.mivorio.dev315366.app303239.TrackMetadata metadata) {
        radio.removeDialog(3);
        com.mivorio.dev315366.app303239.Radio43795.access$4200(radio);
        radio.trackInfoTitle = (item.getTitle());
        // A null result still shows the dialog, with artist, album and year blank rather than
        // null.
        if (metadata != null) {
            radio.trackInfoArtist = (metadata.getArtist());
            radio.trackInfoAlbum = (metadata.getAlbum());
            radio.trackInfoYear = (metadata.getYear());
        } else {
            radio.trackInfoArtist = ("");
            radio.trackInfoAlbum = ("");
            radio.trackInfoYear = ("");
        }
        radio.trackInfoShoutcast = ("");
        radio.trackInfoExtra = (item.getDetails());
        com.mivorio.dev315366.app303239.Radio43795.access$4600(radio);
        radio.showingTrackInfo = (true);
        com.mivorio.dev315366.app303239.Radio43795.access$5000(radio);
        radio.showDialog(2);
        com.mivorio.dev315366.app303239.Analytics.logEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
