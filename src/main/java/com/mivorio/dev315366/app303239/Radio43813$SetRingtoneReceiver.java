/*
 * Receives the set-ringtone service's RINGTONE_SET and ERROR broadcasts for the activity, but both
 * branches are empty, so neither outcome changes anything on screen.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43813$SetRingtoneReceiver
		extends BroadcastReceiver {
	final Radio43813 radio;

	public Radio43813$SetRingtoneReceiver(final Radio43813 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
