package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts sent by the {@link SetRingtoneService}
 */
public class Radio43811$SetRingtoneReceiver extends BroadcastReceiver {
	// A reference to the radio
	final Radio43811 radio;
	
	/**
	 * @param receivingActivity The Radio43811
	 */
	public Radio43811$SetRingtoneReceiver(Radio43811 receivingActivity) {
		super();
		
		radio = receivingActivity;
	}

	/**
	 * @see BroadcastReceiver#onReceive
	 */	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Both SetRingtoneService outcomes are received, but neither changes the activity. The
		// receiver lives from onStart to onStop.
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// No feedback is shown when the ringtone is set
		} else if ("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not reported to the user
		}
	}
}
