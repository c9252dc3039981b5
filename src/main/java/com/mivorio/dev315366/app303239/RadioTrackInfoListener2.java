/*
 * Fills the Radio43823 track-info fields from a stream-status result. It closes dialog 3 and drops
 * the task. It then builds the title and status text, blanks the other fields, resets the scroll
 * to the top and opens dialog 2.
 */
package com.mivorio.dev315366.app303239;

final class RadioTrackInfoListener2 implements MetadataCallback
{
    final Radio43823 m_radio;
    final AudioItem m_track;
    RadioTrackInfoListener2(Radio43823 radio, AudioItem audioItem)
    {
        m_radio = radio;
        m_track = audioItem;
    }

    @Override
    public void onMetadataLoaded(ShoutcastMetadata shoutcastData)
    {
        // Remove the Loading dialog
        m_radio.removeDialog(3);

        // Drop the finished task
        m_radio.trackInfoTask = null;

        // A null result, or the exact instance returned by empty() (the check is by reference),
        // takes the else branch with the plain title.
        if ((shoutcastData != null) && (shoutcastData != ShoutcastMetadata.empty()))
        {
            final String newLine = System.getProperty("line.separator");
            if (shoutcastData.getSongTitle().length() > 0)
            {
                // For example, title "Station A" and song "Song B" give "Station A", an empty
                // line, then "Song B".
                m_radio.trackInfoTitle = m_track.getTitle() + newLine + newLine + shoutcastData.getSongTitle();
            }
            else
            {
                m_radio.trackInfoTitle = m_track.getTitle();
            }
            // Status reads online for any non-zero getStatus() and offline for 0; the next four
            // lines put the listener counts and the bitrate into their string resources.
            m_radio.trackInfoShoutcast = ((shoutcastData.getStatus() != 0) ? m_radio.getString(R.string.metadata_status_online) : m_radio.getString(R.string.metadata_status_offline)) + newLine +
                    m_radio.getString(R.string.metadata_current_listeners, shoutcastData.getCurrentListeners(), shoutcastData.getUniqueListeners()) + newLine +
                    m_radio.getString(R.string.metadata_peak_listeners, shoutcastData.getPeakListeners()) + newLine +
                    m_radio.getString(R.string.metadata_max_listeners, shoutcastData.getMaxListeners()) + newLine +
                    m_radio.getString(R.string.metadata_bitrate, shoutcastData.getBitrate());
        }
        else
        {
            m_radio.trackInfoTitle = m_track.getTitle();
            m_radio.trackInfoShoutcast = "";
        }
        // This source supplies no artist, album or year, so each is set to an empty string.
        m_radio.trackInfoArtist = "";
        m_radio.trackInfoAlbum = "";
        m_radio.trackInfoYear = "";
        // The description is copied from the track on every path, with or without metadata.
        m_radio.trackInfoDescription = m_track.getDescription();
        m_radio.trackInfoScrollY = 0;
        m_radio.showingTrackInfo = true;

        // Clear the pending item
        m_radio.pendingTrackInfoItem = null;
        // The pending item is cleared before dialog 2 opens.
        m_radio.showDialog(2);

        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
