/*
 * ScrollView.scrollTo clamps the offset to the content, so a saved offset past the end of shorter
 * content stops at its bottom.
 */
package com.mivorio.dev315366.app303239;

import android.widget.ScrollView;

/**
 * Scrolls Radio43815's track-info view back to the saved trackScrollY, read when it runs.
 */
final class ScrollRunnable2 implements Runnable
{
	final Radio43815 radio;
	final ScrollView scrollView;

	ScrollRunnable2(Radio43815 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, radio.trackScrollY);
	}
}
