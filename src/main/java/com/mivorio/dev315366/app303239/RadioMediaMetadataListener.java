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

        // Turn off the screen timeout
        m_radio.turnOffScreenTimeout();

        m_radio.m_trackInfoTitle = m_track.getTitle();
        // Null metadata blanks artist, album and year but keeps the track title.
        if (trackMetadata != null) {
            m_radio.m_trackInfoArtist = trackMetadata.getArtist();
            m_radio.m_trackInfoAlbum = trackMetadata.getAlbum();
            m_radio.m_trackInfoYear = trackMetadata.getYear();
        } else {
            m_radio.m_trackInfoArtist = "";
            m_radio.m_trackInfoAlbum = "";
            m_radio.m_trackInfoYear = "";
        }
        m_radio.m_trackInfoShoutcast = "";
        // The download page is copied from the track whether or not metadata arrived.
        m_radio.m_lastTrackDownloadPage = m_track.getDownloadPage();
        m_radio.trackDownloadOptions();
        m_radio.m_showingTrackInfo = true;

        // Remove the exit timer
        m_radio.cancelExitTimer();
        // The exit timer is cancelled before dialog 2 opens.
        m_radio.showDialog(2);

        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
