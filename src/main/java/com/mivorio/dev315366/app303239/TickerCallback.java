package com.mivorio.dev315366.app303239;

import android.view.View;

final class TickerCallback
    implements Runnable
{

    TickerCallback(Radio43813 radio)
    {
        this.radio = radio;
    }

    final Radio43813 radio;

    // Toggles the time display's visibility on each run
    @Override
    public final void run()
    {
        if (radio.timeView != null)
        {
            // INVISIBLE, not GONE, so the view keeps its layout space while hidden and nothing
            // shifts.
            if (radio.timeHidden)
                radio.timeView.setVisibility(View.VISIBLE);
            else
                radio.timeView.setVisibility(View.INVISIBLE);
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
