/*
 * The offset comes from Radio43816's trackInfoScrollY, which the track-info callbacks reset to 0
 * for each new item. The horizontal offset is always 0.
 */
package com.mivorio.dev315366.app303239;

import android.widget.ScrollView;

/**
 * Restores the saved scroll offset of Radio43816's track info dialog once its text is laid out.
 */
final class TrackInfoScrollRunnable implements Runnable
{
	final Radio43816 radio;
	final ScrollView scrollView;

	TrackInfoScrollRunnable(Radio43816 radio, ScrollView scrollView)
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
