/*
 * Broadcast receiver that holds a reference to the activity; its onReceive only copies that
 * reference into a local and changes nothing.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43816$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Radio43816 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		@SuppressWarnings("unused")
		Radio43816 activity = this.activity;
	}
	
}
