/*
 * Restores a ScrollView to trackInfoScrollY of Radio43822, read at run time; the track-info
 * listeners reset that value to 0, so after them it scrolls to the top.
 */
package com.mivorio.dev315366.app303239;

import android.widget.ScrollView;

final class RadioScrollRunnable2 implements Runnable
{
    final Radio43822 m_radio;
    final ScrollView m_scrollView;
    
    RadioScrollRunnable2(Radio43822 r, ScrollView scrollV)
    {
        m_radio = r;
        m_scrollView = scrollV;
        
    }
    
    @Override
    public void run()
    {
        m_scrollView.scrollTo(0, m_radio.trackInfoScrollY);
    }
}
