package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

/**
 * Cancel handler for the pending track-info request: stops the task, then clears the item and
 * the task and removes dialog 3.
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
        if (m_radio.trackInfoTask != null)
        {
            m_radio.trackInfoTask.cancel(true);

            m_radio.trackInfoItem = null;
            m_radio.trackInfoTask = null;

            m_radio.removeDialog(3);
        }
    }
}
