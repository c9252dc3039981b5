/*
 * Shows only an item's own title and description on a Radio43828 screen, after clearing the
 * pending task and item through the screen's helpers.
 */
package com.mivorio.dev315366.app303239;

final class TrackInfoErrorRunnable22 implements Runnable {
    final Radio43828 radio;
    final AudioItem item;

    TrackInfoErrorRunnable22(Radio43828 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio43828.clearTrackInfoTask(radio);
        Radio43828.clearTrackInfoItem(radio);
        // Artist, album, year and shoutcast text are set to empty strings, so nothing left over
        // from a previous item remains.
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio43828.resetTrackInfoScrollY(radio);
        // Every field is assigned before showDialog(2) is called.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // The analytics label marks this as the error path.
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
