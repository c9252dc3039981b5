/*
 * Restores the track-info scroll position: each run scrolls the given ScrollView to x 0 and
 * trackInfoScrollY, which is read when the runnable runs, not when it is built.
 */
package com.mivorio.dev315366.app303239;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final com.mivorio.dev315366.app303239.Radio43795 radio;
    final ScrollView scrollView;

    ScrollRunnable(com.mivorio.dev315366.app303239.Radio43795 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
