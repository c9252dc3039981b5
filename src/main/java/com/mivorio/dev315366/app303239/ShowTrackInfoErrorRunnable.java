package com.mivorio.dev315366.app303239;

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
        radio.trackInfoTask = null;
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // Artist, album, year and Shoutcast text are blanked so that values from an earlier item
        // do not carry over.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Every field is set before showDialog(2), so the dialog has them when it is shown.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
