/*
 * Each run toggles currentTimeView between visible and invisible, so repeated runs make it blink.
 */
package com.mivorio.dev315366.app303239;

import android.view.View;

final class RadioBlinkRunnable implements Runnable
{
    final Radio43822 m_radio;
    RadioBlinkRunnable(Radio43822 radio)
    {
        m_radio = radio;
    }

    @Override
    public void run()
    {
        // Blink the time view
        if (m_radio.currentTimeView != null)
        {
            // timeHidden is the state before this run: true shows the view and flips to false, and
            // a null view leaves the flag untouched.
            if (m_radio.timeHidden)
            {
                m_radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                m_radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // Flip the blink state flag
            m_radio.timeHidden = !m_radio.timeHidden;
        }
    }
}
