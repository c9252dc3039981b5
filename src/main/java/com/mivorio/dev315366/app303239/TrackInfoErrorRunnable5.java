/*
 * Shows only an item's own title and description on a Radio43827 screen, after nulling the pending
 * task and item directly.
 */
package com.mivorio.dev315366.app303239;

final class TrackInfoErrorRunnable5 implements Runnable {
    final Radio43827 radio;
    final AudioItem item;

    TrackInfoErrorRunnable5(Radio43827 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // The other text fields are blanked, so no values from a previous item remain.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // The scroll offset is reset, so a later scroll to trackInfoScrollY goes to the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Every field is assigned before showDialog(2) is called.
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
