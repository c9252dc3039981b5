package com.mivorio.dev315366.app303239;

/**
 * Fills the track-info fields from Shoutcast metadata and shows dialog 2. Artist, album and year
 * are always blank on this path.
 */
final class RadioTrackInfoListener implements MetadataCallback
{
    final Radio43822 m_radio;
    final AudioItem m_track;
    RadioTrackInfoListener(Radio43822 radio, AudioItem track)
    {
        m_radio = radio;
        m_track = track;
    }

    @Override
    public void onMetadataLoaded(ShoutcastMetadata shoutcastData)
    {
        // Remove the Loading dialog
        m_radio.removeDialog(3);

        // Turn off the screen timeout
        m_radio.turnOffScreenTimeout();

        // The comparison is by reference to the shared empty instance. Null or that instance falls
        // back to the bare track title.
        if ((shoutcastData != null) && (shoutcastData != ShoutcastMetadata.empty()))
        {
            final String newLine = System.getProperty("line.separator");
            if (shoutcastData.getSongTitle().length() > 0)
            {
                // Example: track "Station" and song "Song" give "Station", two line separators,
                // then "Song", leaving a blank line between them.
                m_radio.m_trackInfoTitle = m_track.getTitle() + newLine + newLine + shoutcastData.getSongTitle();
            }
            else
            {
                m_radio.m_trackInfoTitle = m_track.getTitle();
            }
            // A non-zero status reads as online. The five lines are status, current/unique
            // listeners, peak, max and bitrate.
            m_radio.m_trackInfoShoutcast = ((shoutcastData.getStatus() != 0) ? m_radio.getString(R.string.metadata_status_online) : m_radio.getString(R.string.metadata_status_offline)) + newLine +
                    m_radio.getString(R.string.metadata_current_listeners, shoutcastData.getCurrentListeners(), shoutcastData.getUniqueListeners()) + newLine +
                    m_radio.getString(R.string.metadata_peak_listeners, shoutcastData.getPeakListeners()) + newLine +
                    m_radio.getString(R.string.metadata_max_listeners, shoutcastData.getMaxListeners()) + newLine +
                    m_radio.getString(R.string.metadata_bitrate, shoutcastData.getBitrate());
        }
        else
        {
            m_radio.m_trackInfoTitle = m_track.getTitle();
            m_radio.m_trackInfoShoutcast = "";
        }
        m_radio.m_trackInfoArtist = "";
        m_radio.m_trackInfoAlbum = "";
        m_radio.m_trackInfoYear = "";
        // The download page is copied from the track on every path, with or without metadata.
        m_radio.m_lastTrackDownloadPage = m_track.getDownloadPage();
        m_radio.trackDownloadOptions();
        m_radio.m_showingTrackInfo = true;

        // Remove the exit timer
        m_radio.cancelExitTimer();
        // The exit timer is cancelled before dialog 2 opens.
        m_radio.showDialog(2);

        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
