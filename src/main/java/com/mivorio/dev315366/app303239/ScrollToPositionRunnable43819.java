package com.mivorio.dev315366.app303239;

import android.widget.ScrollView;

final class ScrollToPositionRunnable43819 implements Runnable {
    final Radio43819 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable43819(Radio43819 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Restores the saved vertical offset trackInfoScrollY; the horizontal offset is always 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
