/*
 * Receiver that the activity registers for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts; onReceive compares the action against both names but changes no state and shows
 * nothing.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43828$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio43828 radio;

	public Radio43828$SetRingtoneReceiver(Radio43828 radio) {

		super();

		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (!"com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {

			"com.mivorio.dev315366.app303239.SetRingtoneService.ERROR"
					.equals(action);
		}
	}
}
