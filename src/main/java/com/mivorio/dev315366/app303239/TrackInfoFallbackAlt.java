package com.mivorio.dev315366.app303239;

final class TrackInfoFallbackAlt
    implements Runnable
{

    TrackInfoFallbackAlt(Radio43813 radio43813, AudioItem audioitem)
    {
        radio = radio43813;
        item = audioitem;
    }

    final Radio43813 radio;

    /**
     * Used when details can't be read. Only title and description come from the item; all other
     * fields are blanked so stale values don't appear.
     */
    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.pendingTrackInfoItem = null;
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
