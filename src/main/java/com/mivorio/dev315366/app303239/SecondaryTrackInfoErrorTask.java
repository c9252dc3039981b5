package com.mivorio.dev315366.app303239;

/**
 * Fallback used when track details can't be read. The dialog still opens with only the title and
 * description.
 */
final class SecondaryTrackInfoErrorTask implements Runnable {
    final AudioItem item;
    final Radio43821 radio;

    SecondaryTrackInfoErrorTask(Radio43821 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
        this.radio.trackInfoItem = null;
        // Only the title and description are known, so the other fields are blanked.
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // Fields are set before showDialog reads them.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
