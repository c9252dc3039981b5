/*
 * The contract an ad provider fills: load an ad for an activity, attach its view, report whether
 * it is ready and how big it is, and show it in a root view at a given slot.
 */
package com.mivorio.dev315366.app303239;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for an ad network's provider, the type of NullBannerAd and NullInterstitialAd: the app
 * shows no ads, and nothing creates a provider.
 */
public abstract class AdProvider
{
	protected abstract boolean isReady();

	public abstract boolean load(Activity activity);

	protected abstract boolean attach(Activity activity, View adView);

	public abstract boolean show(Activity activity, ViewGroup rootView, AdSlot slot);

	protected abstract int getWidth();

	protected abstract int getHeight();
}
