/*
 * Restores the given ScrollView to Radio43813's trackInfoScrollY. The value is read when run, not
 * when constructed, and the horizontal offset is always 0.
 */
package com.mivorio.dev315366.app303239;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt
    implements Runnable
{

    ScrollToPositionRunnableAlt(Radio43813 radio43813, ScrollView scrollview)
    {
        radio = radio43813;
        scrollView = scrollview;
    }

    final Radio43813 radio;
    final ScrollView scrollView;

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
