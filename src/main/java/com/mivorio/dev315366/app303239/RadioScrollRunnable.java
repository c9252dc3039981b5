/*
 * Scrolls the given ScrollView to trackInfoScrollY of Radio43821, read when run rather than when
 * built, with the horizontal offset fixed at 0.
 */
package com.mivorio.dev315366.app303239;

import android.widget.ScrollView;

final class RadioScrollRunnable implements Runnable
{
    final Radio43821 m_radio;
    final ScrollView m_scrollView;
    RadioScrollRunnable(Radio43821 radio, ScrollView scrollView)
    {
        m_radio = radio;
        m_scrollView = scrollView;
    }
    @Override
    public void run()
    {
        m_scrollView.scrollTo(0, m_radio.trackInfoScrollY);
    }
}
