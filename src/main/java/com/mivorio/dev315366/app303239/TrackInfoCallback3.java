/*
 * Receives loaded track details for Radio43812, closes dialog 3, clears the task, copies title,
 * artist, album, year and description into the track-info fields, then shows dialog 2.
 */
package com.mivorio.dev315366.app303239;

final class TrackInfoCallback3
    implements DetailsCallback
{

    TrackInfoCallback3(Radio43812 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    final Radio43812 radio;

    @Override
    public final void onDetailsLoaded(TrackMetadata mediametadata)
    {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // Null metadata blanks artist, album and year, so values from a previous track are not
        // kept.
        if (mediametadata != null)
        {
            radio.trackInfoArtist = mediametadata.getArtist();
            radio.trackInfoAlbum = mediametadata.getAlbum();
            radio.trackInfoYear = mediametadata.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // trackInfoScrollY is the offset the scroll runnables restore, so 0 opens the new info at
        // the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }

    final AudioItem item;
}
