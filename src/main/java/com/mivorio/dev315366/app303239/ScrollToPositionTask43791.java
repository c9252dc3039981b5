/*
 * Runnable that scrolls the given ScrollView to the activity's trackInfoScrollY with x fixed at 0;
 * the offset is read when it runs, not when it is built.
 */
package com.mivorio.dev315366.app303239;

import android.widget.ScrollView;

class ScrollToPositionTask43791 implements Runnable {
    private final Radio43791 radio;
    private final ScrollView scrollView;
    
    ScrollToPositionTask43791(Radio43791 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }
    
    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
