package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for RINGTONE_SET and ERROR. onReceive ignores both actions.
 */
public class Radio43793$SetRingtoneReceiver
		extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Ringtone results are not acted on by the radio list.
	}

	final Radio43793 radio;

	public Radio43793$SetRingtoneReceiver(
			Radio43793 radio) {
		this.radio = radio;
	}
}
