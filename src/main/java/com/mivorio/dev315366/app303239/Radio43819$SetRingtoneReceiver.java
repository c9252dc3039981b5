/*
 * Receives ringtone service results for the Radio43819 screen; both actions are matched, but
 * neither changes any state.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43819$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio43819 activity;
	
	/**
	 * Holds the activity that onStart passes in when registering this receiver.
	 */
	public Radio43819$SetRingtoneReceiver(Radio43819 radio43819) {
		this.activity = radio43819;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ( "com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET".equals(action) ) {
		}
		else if ( "com.mivorio.dev315366.app303239.SetRingtoneService.ERROR".equals(action) ) {
		}
	}	
}
