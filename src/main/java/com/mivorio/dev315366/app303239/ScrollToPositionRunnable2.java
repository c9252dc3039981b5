/*
 * Scrolls the given view to the vertical offset in trackInfoScrollY, keeping x at 0. Newly shown
 * track info has that offset reset to 0.
 */
package com.mivorio.dev315366.app303239;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2
    implements Runnable
{

    final Radio43793 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Radio43793 radio43793, ScrollView scrollview)
    {
        radio = radio43793;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
