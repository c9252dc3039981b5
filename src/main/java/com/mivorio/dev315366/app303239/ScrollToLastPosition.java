/*
 * Scrolls the given ScrollView to x 0 and the activity's saved scrollY. The offset is read when
 * run, not when built, so it uses the latest saved value.
 */
package com.mivorio.dev315366.app303239;

import android.widget.ScrollView;

final class ScrollToLastPosition implements Runnable {

	private final Radio43809 radio;
	private final ScrollView scrollView;

	ScrollToLastPosition(Radio43809 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, radio.scrollY);
	}
}
