package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

/**
 * Cancel handler: stops the pending track-info task, then clears the pending item and the task
 * and removes dialog 3.
 */
final class RadioCancelTaskListener implements DialogInterface.OnCancelListener
{
    final Radio43822 m_radio;
    RadioCancelTaskListener(Radio43822 radio)
    {
        m_radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Check if a task exists
        if (m_radio.trackInfoTask != null)
        {
            // Cancel the task
            m_radio.trackInfoTask.cancel(true);

            // Clear the pending item
            m_radio.pendingTrackInfoItem = null;

            // Drop the cancelled task
            m_radio.trackInfoTask = null;

            // Remove the dialog
            m_radio.removeDialog(3);
        }
    }
}
