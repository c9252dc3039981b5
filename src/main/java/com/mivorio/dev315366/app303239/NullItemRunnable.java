package com.mivorio.dev315366.app303239;

import android.widget.Toast;

final class NullItemRunnable
    implements Runnable
{

    NullItemRunnable(Radio43812 radio)
    {
        this.radio = radio;
    }

    final Radio43812 radio;

    /**
     * Drops dialog 3 and shows a long toast; no track-info fields are changed.
     */
    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
