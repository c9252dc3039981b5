package com.mivorio.dev315366.app303239;

/**
 * Updates the seek bar and time label from the service position. It reposts through
 * m_updateTimeRunnable every 1000 ms, only while the service is playing.
 */
final class RadioProgressRunnable implements Runnable
{
    final Radio43822 m_radio;
    RadioProgressRunnable(Radio43822 radio)
    {
        m_radio = radio;
    }

    @Override
    public void run()
    {
        // With no service bound, nothing is updated and the loop stops.
        if (m_radio.audioService != null)
        {
            if (m_radio.seekBar != null)
            {
                // Get the current play position
                int currentPosition = m_radio.audioService.getPosition();
                // A position of -1 means none is available, and the label shows "0:00".
                if (currentPosition != -1)
                {
                    // Update position display
                    m_radio.seekBar.setProgress(currentPosition);
                    // The position is in seconds and is formatted by TimeFormatter.format.
                    m_radio.setCurrentTimeText(TimeFormatter.format(currentPosition));
                }
                else
                {
                    // Reset position display
                    m_radio.seekBar.setProgress(currentPosition);
                    m_radio.setCurrentTimeText("0:00");
                }

                // Update the current playback time if the service is playing
                if (m_radio.audioService.isPlaying())
                {
                    // Call this method again in a second
                    m_radio.seekBar.postDelayed(m_radio.updateTimeRunnable, 1000);
                }
            }
            else
            {
                // Get the current play position
                int currentPosition = m_radio.audioService.getPosition();
                if (currentPosition != -1)
                {
                    // Update position display
                    m_radio.setCurrentTimeText(TimeFormatter.format(currentPosition));
                }
                else
                {
                    // Reset position display
                    m_radio.setCurrentTimeText("0:00");
                }

                // Update the current playback time if the service is playing
                if (m_radio.audioService.isPlaying())
                {
                    // Call this method again in a second
                    m_radio.currentTimeView.postDelayed(m_radio.updateTimeRunnable, 1000);
                }
            }
        }
    }
}
