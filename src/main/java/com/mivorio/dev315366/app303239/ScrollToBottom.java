/*
 * The offset is read when run, not when built. ScrollView.scrollTo clamps it to the content, so a
 * value past the end stops at the bottom.
 */
package com.mivorio.dev315366.app303239;

import android.widget.ScrollView;

/**
 * Restores Radio43829's saved trackInfoScrollY in the track-info dialog; the horizontal offset is
 * always 0.
 */
final class ScrollToBottom implements Runnable
{
	final Radio43829 radio;
	final ScrollView scrollView;

	ScrollToBottom(Radio43829 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
