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
        boolean flag = false;
        if (radio.timeView != null)
        {
            // 0 is VISIBLE and 4 is INVISIBLE, so the view keeps its layout space while hidden and
            // nothing shifts.
            if (radio.timeHidden)
                radio.timeView.setVisibility(View.VISIBLE);
            else
                radio.timeView.setVisibility(View.INVISIBLE);
            Radio43813 radio43813 = radio;
            if (!radio.timeHidden)
                flag = true;
            radio43813.timeHidden = flag;
        }
    }
}
