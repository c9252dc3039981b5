package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

/**
 * Cancel handler for the pending track-info request: stops the task, then undoes its exit timer,
 * screen timeout and dialog 3.
 */
final class RadioTaskCancelListener implements DialogInterface.OnCancelListener
{
    final Radio43821 m_radio;
    RadioTaskCancelListener(Radio43821 radio)
    {
        m_radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no task running, cancelling does nothing.
        if (m_radio.m_trackInfoTask != null)
        {
            m_radio.m_trackInfoTask.cancel(true);

            m_radio.cancelExitTimer();
            m_radio.turnOffScreenTimeout();

            m_radio.removeDialog(3);
        }
    }
}
