package com.mivorio.dev315366.app303239;

import android.view.View;

/**
 * Each run toggles the current-time view between visible and invisible. It never reposts itself,
 * so the caller drives the repeats.
 */
final class RadioBlinkRunnable2 implements Runnable
{
    final Radio43823 m_radio;
    
    RadioBlinkRunnable2(Radio43823 r)
    {
        m_radio = r;
    }
    
    @Override
    public void run()
    {
        // Blink the time view
        if (m_radio.timeCurrentView != null)
        {
            // timeHidden holds the state applied now, and it is flipped afterwards. A null
            // view leaves it unchanged.
            if (m_radio.timeHidden)
            {
                m_radio.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else
            {
                m_radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            
            m_radio.timeHidden = !m_radio.timeHidden;
        }
    }
}
