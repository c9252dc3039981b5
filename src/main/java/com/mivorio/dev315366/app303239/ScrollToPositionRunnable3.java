/*
 * Scrolls the given ScrollView to the saved trackInfoScrollY offset at horizontal position 0; the
 * metadata callbacks reset that offset to 0 before showing the dialog.
 */
package com.mivorio.dev315366.app303239;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
    final Radio43814 radio;
    final ScrollView view;
    
    ScrollToPositionRunnable3(final Radio43814 radio, final ScrollView view) {
    	this.radio = radio;		
    	this.view = view;
    }
    
    @Override
    public final void run() {
    	view.scrollTo(0, radio.trackInfoScrollY);
    }
}
