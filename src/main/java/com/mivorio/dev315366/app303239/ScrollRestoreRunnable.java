/*
 * Keeps the radio and scroll view and reads trackInfoScrollY only when run, so an offset saved
 * after posting still applies; ScrollView.scrollTo clamps it to the content.
 */
package com.mivorio.dev315366.app303239;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset; the horizontal offset is always reset to 0.
 */
final class ScrollRestoreRunnable implements Runnable {
    final Radio43824 radio;
    final ScrollView scrollView;
    
    ScrollRestoreRunnable(Radio43824 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
