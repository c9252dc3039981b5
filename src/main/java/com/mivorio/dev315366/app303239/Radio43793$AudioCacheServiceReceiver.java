package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds a radio field, but onReceive does nothing with any intent.
 */
public class Radio43793$AudioCacheServiceReceiver
		extends BroadcastReceiver {

	Radio43793 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts are not acted on by the radio list.
	}
}
