/*
 * Receiver registered by Radio43821 in onStart and unregistered in onStop for SetRingtoneService's
 * RINGTONE_SET and ERROR broadcasts; onReceive reads each intent's action and compares it with
 * them.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43821$SetRingtoneReceiver extends BroadcastReceiver {

	/**
	 * Activity that registered this receiver; set once by the constructor.
	 */
	final Radio43821 radio;

	public Radio43821$SetRingtoneReceiver(Radio43821 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (!"com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev315366.app303239.SetRingtoneService.ERROR".equals(action);
		}
	}
}
