/*
 * Scrolls the given ScrollView to the Radio43827 screen's trackInfoScrollY, with x kept at 0.
 */
package com.mivorio.dev315366.app303239;

import android.widget.ScrollView;

final class ScrollToPositionRunnable6 implements Runnable {
    final Radio43827 radio;
    final ScrollView view;

    ScrollToPositionRunnable6(Radio43827 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        // The offset is read when run executes, not when the runnable is built, so later changes
        // to trackInfoScrollY apply.
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
