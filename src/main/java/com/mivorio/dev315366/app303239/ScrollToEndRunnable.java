/*
 * Scrolls the given ScrollView vertically to Radio43812's trackInfoScrollY, which is read when the
 * runnable runs, keeping x at 0.
 */
package com.mivorio.dev315366.app303239;

import android.widget.ScrollView;

final class ScrollToEndRunnable
    implements Runnable
{

    ScrollToEndRunnable(Radio43812 radio, ScrollView scrollview)
    {
        this.radio = radio;
        scrollView = scrollview;
    }

    final Radio43812 radio;
    final ScrollView scrollView;

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
