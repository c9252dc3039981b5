/*
 * Fills the activity's track-info fields from a track's media metadata, then swaps dialog 3 for
 * dialog 2 and logs an analytics event. The item given at construction supplies the title and
 * description, and the metadata supplies artist, album and year.
 */
package com.mivorio.dev315366.app303239;

final class AltRadioMetadataCallback
    implements MediaMetadataCallback
{

    final Radio43794 radio;
    final AudioItem item;

    AltRadioMetadataCallback(Radio43794 radio43794, AudioItem audioitem)
    {
        radio = radio43794;
        item = audioitem;
    }

    @Override
    public final void onMetadata(TrackMetadata trackmetadata)
    {
        radio.removeDialog(3);
        // With infoTask cleared, a later dialog cancel finds no task and does nothing.
        radio.infoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // Without metadata the dialog still opens. Artist, album and year are blanked rather than
        // kept from the last track.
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
        radio.pendingTrack = null;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
