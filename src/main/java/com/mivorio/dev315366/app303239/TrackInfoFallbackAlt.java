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
     * Used when details can't be read. Only title and category come from the item; all other
     * fields are blanked so stale values don't appear.
     */
    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.dismissTrackInfoProgressDialog();
        radio.showTrackInfo();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoCategory = item.getCategory();
        radio.updateTrackInfoDetailsList();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final AudioItem item;
}
