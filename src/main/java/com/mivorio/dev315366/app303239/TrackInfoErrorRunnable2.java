/*
 * Opens track info with only the item's own title and description when its metadata could not be
 * read.
 */
package com.mivorio.dev315366.app303239;

final class TrackInfoErrorRunnable2
    implements Runnable
{

    final Radio43793 radio;
    final AudioItem item;

    TrackInfoErrorRunnable2(Radio43793 radio43793, AudioItem audioitem)
    {
        radio = radio43793;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        // Task and item are cleared as in the metadata callback. The other fields are blanked so
        // nothing from a previous track is shown.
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
}
