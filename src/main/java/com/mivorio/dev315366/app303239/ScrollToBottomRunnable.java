/*
 * ScrollView.scrollTo clamps the offset to the content, so a saved offset beyond shorter content
 * lands at its bottom instead.
 */
package com.mivorio.dev315366.app303239;

import android.widget.ScrollView;

/**
 * Scrolls Radio43811's track-info view back to the saved trackInfoScrollY, read when it runs.
 */
final class ScrollToBottomRunnable implements Runnable
{
	final Radio43811 radio;
	final ScrollView scrollView;

	ScrollToBottomRunnable(Radio43811 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
