/*
 * Fills the activity's track-info fields from a track's media metadata, then swaps dialog 3 for
 * dialog 2 and logs an analytics event. The item given at construction provides the title and
 * description, and the metadata provides artist, album and year.
 */
package com.mivorio.dev315366.app303239;

final class RadioMetadataCallback
    implements MediaMetadataCallback
{

    final Radio43793 radio;
    final AudioItem item;

    RadioMetadataCallback(Radio43793 radio43793, AudioItem audioitem)
    {
        radio = radio43793;
        item = audioitem;
    }

    @Override
    public final void onMetadata(TrackMetadata trackmetadata)
    {
        radio.removeDialog(3);
        // With trackInfoTask cleared, a later cancel of the dialog finds no task and does nothing.
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // Null metadata still opens the dialog. Artist, album and year are blanked so values from
        // the previous track do not show.
        if(trackmetadata != null)
        {
            radio.trackInfoArtist = trackmetadata.getArtist();
            radio.trackInfoAlbum = trackmetadata.getAlbum();
            radio.trackInfoYear = trackmetadata.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Reset to 0 so the scroll runnable opens the dialog at its top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
