/*
 * Scrolls the given ScrollView to x 0 and the saved vertical offset radio.trackInfoScrollY when
 * run.
 */
package com.mivorio.dev315366.app303239;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable
{
	final Radio43825 radio;
	final ScrollView scrollView;

	ScrollRunnable3(Radio43825 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
