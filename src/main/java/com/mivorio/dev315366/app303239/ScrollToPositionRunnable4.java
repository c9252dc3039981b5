package com.mivorio.dev315366.app303239;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {
    final Radio43818 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable4(Radio43818 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Restores the saved vertical offset trackInfoScrollY; the horizontal offset is always 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
