/*
 * Shows track info built from the AudioItem alone. It removes dialog 3, runs two activity
 * accessors, takes title and details from the item, blanks the other fields, sets
 * showingTrackInfo, shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app303239;

final class ErrorTrackInfoTask implements Runnable {
    final com.mivorio.dev315366.app303239.Radio43795 radio;
    final com.mivorio.dev315366.app303239.AudioItem item;

    ErrorTrackInfoTask(com.mivorio.dev315366.app303239.Radio43795 radio,
                       com.mivorio.dev315366.app303239.AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        com.mivorio.dev315366.app303239.Radio43795.access$4200(radio);
        com.mivorio.dev315366.app303239.Radio43795.access$5000(radio);
        // Every other track-info field is overwritten with an empty string, so values from an
        // earlier lookup never reach dialog 2.
        radio.trackInfoTitle = (item.getTitle());
        radio.trackInfoArtist = ("");
        radio.trackInfoAlbum = ("");
        radio.trackInfoYear = ("");
        radio.trackInfoShoutcast = ("");
        radio.trackInfoExtra = (item.getDetails());
        com.mivorio.dev315366.app303239.Radio43795.access$4600(radio);
        radio.showingTrackInfo = (true);
        radio.showDialog(2);
        com.mivorio.dev315366.app303239.Analytics.logEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
