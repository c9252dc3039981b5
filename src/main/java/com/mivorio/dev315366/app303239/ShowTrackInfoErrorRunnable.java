package com.mivorio.dev315366.app303239;

/**
 * Shows only the item's title and details when metadata could not be read; every other field is
 * empty.
 */
final class ShowTrackInfoErrorRunnable implements Runnable {
    final Radio43819 radio;
    final AudioItem item;

    ShowTrackInfoErrorRunnable(Radio43819 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio43819.hideRefreshProgress(radio);
        // Reset runs before the fields are set, so the values assigned below are the ones
        // displayed.
        Radio43819.resetTrackInfoFields(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDetails = item.getDetails();
        Radio43819.updateTrackInfoDisplay(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
