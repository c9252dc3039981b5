/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY, with the horizontal offset
 * fixed at 0; as a Runnable it can be posted to run after layout.
 */
package com.mivorio.dev315366.app303239;

import android.widget.ScrollView;

final class PrimaryScrollRunnable implements Runnable {
    final Radio43820 radio;
    final ScrollView scrollView;

    PrimaryScrollRunnable(Radio43820 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
