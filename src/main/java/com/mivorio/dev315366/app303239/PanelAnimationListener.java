/*
 * Animation invokes these callbacks as a run starts, repeats and ends. Every body is empty, so
 * setting this listener leaves both the panel and the animation unchanged.
 */
package com.mivorio.dev315366.app303239;

import android.view.animation.Animation;

/**
 * Listens to the animation of a SlidingPanel. The panel starts no animation yet, so there is
 * nothing to do at its steps.
 */
final class PanelAnimationListener implements Animation.AnimationListener
{
	final SlidingPanel panel;

	PanelAnimationListener(SlidingPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
	}
}
