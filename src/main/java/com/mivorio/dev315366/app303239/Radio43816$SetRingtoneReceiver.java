/*
 * Broadcast receiver registered by the activity in onStart for SetRingtoneService's ringtone-set
 * and error actions. onReceive compares the incoming action with those two names and updates no
 * activity state.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43816$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio43816 activity;
	
	public Radio43816$SetRingtoneReceiver(final Radio43816 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String ACTION = intent.getAction();

		if (!"com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET".equals(ACTION)) {
			"com.mivorio.dev315366.app303239.SetRingtoneService.ERROR".equals(ACTION);
		}
	}

}
