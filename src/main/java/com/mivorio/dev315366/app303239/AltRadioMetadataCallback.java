package com.mivorio.dev315366.app303239;

/**
 * Copies media metadata into the track info fields, then replaces progress dialog 3 with info
 * dialog 2.
 */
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
        Radio43794.releaseInfoTask(radio);
        radio.infoTitle = item.getTitle();
        // Without metadata the dialog still opens. Artist, album and year are blanked rather than
        // kept from the last track.
        if(trackmetadata != null)
        {
            radio.infoArtist = trackmetadata.getArtist();
            radio.infoAlbum = trackmetadata.getAlbum();
            radio.infoGenre = trackmetadata.getYear();
        } else
        {
            radio.infoArtist = "";
            radio.infoAlbum = "";
            radio.infoGenre = "";
        }
        radio.infoStatus = "";
        radio.infoDescription = item.getDescription();
        Radio43794.prepareTrackInfo(radio);
        // Set before the dialog opens. The reset listeners clear it on close.
        radio.trackInfoShown = true;
        Radio43794.finishInfoRequest(radio);
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
