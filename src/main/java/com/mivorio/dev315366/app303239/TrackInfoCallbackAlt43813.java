/*
 * Turns the tag lookup result for one Radio43813 item into the fields that dialog 2 reads. The
 * title and description always come from the item, and the Shoutcast text is blanked. It clears
 * the screen's infoTask and pendingTrackInfoItem so that no request counts as pending, then shows
 * dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app303239;

final class TrackInfoCallbackAlt43813
    implements DetailsCallback
{

    TrackInfoCallbackAlt43813(Radio43813 radio43813, AudioItem audioitem)
    {
        radio = radio43813;
        item = audioitem;
    }

    final Radio43813 radio;

    @Override
    public final void onDetailsLoaded(TrackMetadata mediametadata)
    {
        // Removing the dialog makes the activity build it anew the next time it is shown.
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // Missing metadata gives empty strings, so the previous track's artist, album and year
        // never carry over.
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
        // Each new item's text opens at the top, not at the offset saved for the previous one.
        radio.trackInfoScrollY = 0;
        // Set before showing; the cancel and click listeners clear it.
        radio.showingTrackInfo = true;
        radio.pendingTrackInfoItem = null;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }

    final AudioItem item;
}
