/*
 * Scrolls the given ScrollView to the host's scrollPosition. The field is read when run, not when
 * built, so a value set after posting is the one used.
 */
package com.mivorio.dev315366.app303239;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {

    final ScrollView scrollView;
    final Radio43792 radio;

    ScrollToPositionRunnable(Radio43792 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
        return;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.scrollPosition);
        return;
    }
}
