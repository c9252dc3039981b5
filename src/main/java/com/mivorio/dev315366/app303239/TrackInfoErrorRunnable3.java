package com.mivorio.dev315366.app303239;

final class TrackInfoErrorRunnable3
    implements Runnable
{

    TrackInfoErrorRunnable3(Radio43812 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    final Radio43812 radio;

    /**
     * Fallback when details can't be read: only title and description come from the item. Every other
     * field is blanked so earlier values don't show.
     */
    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final AudioItem item;
}
