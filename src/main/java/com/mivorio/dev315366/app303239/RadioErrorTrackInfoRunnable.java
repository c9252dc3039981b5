package com.mivorio.dev315366.app303239;

/**
 * Fallback when metadata cannot be read: dialog 2 is still shown, with only the title and download
 * page filled.
 */
final class RadioErrorTrackInfoRunnable implements Runnable
{
    final Radio43822 m_radio;
    final AudioItem m_track;

    RadioErrorTrackInfoRunnable(Radio43822 radio, AudioItem track)
    {
        m_radio = radio;
        m_track = track;
    }

    @Override
    public void run()
    {
        // Remove the Loading dialog
        m_radio.removeDialog(3);

        // Turn off the screen timeout
        m_radio.turnOffScreenTimeout();

        // Remove the exit timer
        m_radio.cancelExitTimer();

        // Here the exit timer is cancelled before the fields are filled, and every field other
        // than the title and download page is blanked.
        m_radio.m_trackInfoTitle = m_track.getTitle();
        m_radio.m_trackInfoArtist = "";
        m_radio.m_trackInfoAlbum = "";
        m_radio.m_trackInfoYear = "";
        m_radio.m_trackInfoShoutcast = "";
        m_radio.m_lastTrackDownloadPage = m_track.getDownloadPage();
        m_radio.trackDownloadOptions();
        m_radio.m_showingTrackInfo = true;
        m_radio.showDialog(2);

        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
