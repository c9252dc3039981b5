/*
 * Moves the ScrollView to the activity's trackInfoScrollY at x 0. The value is read at run time,
 * so it uses whatever was last saved.
 */
package com.mivorio.dev315366.app303239;

import android.widget.ScrollView;

final class ScrollToLastPositionAlt implements Runnable {

	private final Radio43810 radio;
	private final ScrollView scrollView;

	ScrollToLastPositionAlt(Radio43810 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
