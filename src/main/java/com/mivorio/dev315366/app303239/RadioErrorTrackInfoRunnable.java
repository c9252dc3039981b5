package com.mivorio.dev315366.app303239;

/**
 * Fallback when metadata cannot be read: dialog 2 is still shown, with only the title and
 * description filled.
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

        // Drop the finished task
        m_radio.trackInfoTask = null;

        // Clear the pending item
        m_radio.pendingTrackInfoItem = null;

        // Here the pending item is cleared before the fields are filled, and every field other
        // than the title and description is blanked.
        m_radio.trackInfoTitle = m_track.getTitle();
        m_radio.trackInfoArtist = "";
        m_radio.trackInfoAlbum = "";
        m_radio.trackInfoYear = "";
        m_radio.trackInfoShoutcast = "";
        m_radio.trackInfoDescription = m_track.getDescription();
        m_radio.trackInfoScrollY = 0;
        m_radio.showingTrackInfo = true;
        m_radio.showDialog(2);

        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
