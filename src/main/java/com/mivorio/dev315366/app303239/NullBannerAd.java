/*
 * Banner ad provider that does nothing: it is never ready, load, attach and show each report
 * failure, and its size is 0 by 0.
 */
package com.mivorio.dev315366.app303239;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullBannerAd extends AdProvider
{
    @Override
    protected final boolean isReady()
    {
        return false;
    }

    @Override
    public final boolean load(Activity activity) {
        return false;
    }

    @Override
    protected final boolean attach( Activity activity, View bannerView )
    {
        return false;
    }

    /**
     * Returning false without touching rootView leaves the layout as it is.
     */
    @Override
    public final boolean show( Activity activity, ViewGroup rootView, AdSlot slot )
    {
        return false;
    }

    @Override
    protected final int getWidth()
    {
        return 0;
    }

    @Override
    protected final int getHeight()
    {
        return 0;
    }
}
