/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of the activity.
 * Both actions are matched by name, and neither branch changes any state.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43822$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio43822 activity;

	public Radio43822$SetRingtoneReceiver(Radio43822 activity) {
		super();
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
