/*
 * Broadcast receiver with a field for the radio activity; onReceive has an empty body, so any
 * broadcast it gets is dropped.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43813$AudioCacheServiceReceiver
		extends BroadcastReceiver {
	Radio43813 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
