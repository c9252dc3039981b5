/*
 * Receives the ringtone service's result broadcasts and tells them apart by action; both the
 * success action and the error action are matched, but neither changes the activity.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43814$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio43814 activity;

	public Radio43814$SetRingtoneReceiver(Radio43814 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR".equals(action)) {
		}
	};
}
