/*
 * Each run toggles the current-time view between visible and invisible and flips timeHidden to
 * match. It does nothing while the view is null and does not reschedule itself.
 */
package com.mivorio.dev315366.app303239;

import android.view.View;

final class BlinkVisibilityRunnable
    implements Runnable
{

    final Radio43794 radio;

    BlinkVisibilityRunnable(Radio43794 radio43794)
    {
        radio = radio43794;
    }

    @Override
    public final void run()
    {
        if(radio.currentTimeView != null)
        {
            if(radio.timeHidden)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
