/*
 * Broadcast receiver that keeps a reference to the radio activity; on a broadcast it only reads
 * that reference and changes nothing else.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43814$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio43814 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio43814 radio = activity;
	}	
}
