package com.mivorio.dev315366.app303239;

import android.widget.ScrollView;

/**
 * Restores the vertical offset saved in trackInfoScrollY. The horizontal offset is always 0.
 */
final class AltScrollToPositionRunnable
    implements Runnable
{

    final Radio43794 radio;
    final ScrollView scrollView;

    AltScrollToPositionRunnable(Radio43794 radio43794, ScrollView scrollview)
    {
        radio = radio43794;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
