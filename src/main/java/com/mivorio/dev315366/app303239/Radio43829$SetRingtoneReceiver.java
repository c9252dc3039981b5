/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Radio43829 and does
 * nothing with either, so this screen gives no feedback beyond the toasts shown before the
 * request.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43829$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio43829 host;

    public Radio43829$SetRingtoneReceiver(Radio43829 host)
    {
        super();
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            // Nothing to do.
            ;
        }
        else if ("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR".equals(action))
        {
            // Nothing to do.
            ;
        }
    }
}
