/*
 * Opens the track-info dialog with only the item's own title and description when its metadata
 * could not be read.
 */
package com.mivorio.dev315366.app303239;

final class AltTrackInfoErrorRunnable
    implements Runnable
{

    final Radio43794 radio;
    final AudioItem item;

    AltTrackInfoErrorRunnable(Radio43794 radio43794, AudioItem audioitem)
    {
        radio = radio43794;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        // Task and pending track are cleared as in the metadata callback. The other fields are
        // blanked so nothing from an earlier track remains.
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.pendingTrack = null;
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
