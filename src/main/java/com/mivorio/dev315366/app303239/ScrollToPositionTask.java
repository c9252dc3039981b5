package com.mivorio.dev315366.app303239;

import android.widget.ScrollView;

/**
 * A {@link Runnable} that restores the scroll position of the dialog.
 */
final class ScrollToPositionTask implements Runnable {

	final Radio43817 radio;
	final ScrollView scrollView;

	ScrollToPositionTask(Radio43817 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// Restores the saved vertical offset; the horizontal offset is always 0.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
