package com.mivorio.dev315366.app303239;

/**
 * Fills the track-info fields from media metadata and shows dialog 2. The Shoutcast text is always
 * cleared.
 */
final class RadioMediaMetadataListener implements MediaMetadataCallback
{
    final Radio43822 m_radio;
    final AudioItem m_track;
    RadioMediaMetadataListener(Radio43822 radio, AudioItem track)
    {
        m_radio = radio;
        m_track = track;
    }

    @Override
    public void onMetadata(TrackMetadata trackMetadata) {
        // Remove the Loading dialog
        m_radio.removeDialog(3);

        // Drop the finished task
        m_radio.trackInfoTask = null;

        m_radio.trackInfoTitle = m_track.getTitle();
        // Null metadata blanks artist, album and year but keeps the track title.
        if (trackMetadata != null) {
            m_radio.trackInfoArtist = trackMetadata.getArtist();
            m_radio.trackInfoAlbum = trackMetadata.getAlbum();
            m_radio.trackInfoYear = trackMetadata.getYear();
        } else {
            m_radio.trackInfoArtist = "";
            m_radio.trackInfoAlbum = "";
            m_radio.trackInfoYear = "";
        }
        m_radio.trackInfoShoutcast = "";
        // The description is copied from the track whether or not metadata arrived.
        m_radio.trackInfoDescription = m_track.getDescription();
        m_radio.trackInfoScrollY = 0;
        m_radio.showingTrackInfo = true;

        // Clear the pending item
        m_radio.pendingTrackInfoItem = null;
        // The pending item is cleared before dialog 2 opens.
        m_radio.showDialog(2);

        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
