package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

/**
 * Cancel handler: stops the pending track-info task, then undoes its exit timer, screen timeout
 * and dialog 3.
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
        if (m_radio.m_trackInfoTask != null)
        {
            // Cancel the task
            m_radio.m_trackInfoTask.cancel(true);

            // Remove the exit timer
            m_radio.cancelExitTimer();

            // Turn off the screen timeout
            m_radio.turnOffScreenTimeout();

            // Remove the dialog
            m_radio.removeDialog(3);
        }
    }
}
