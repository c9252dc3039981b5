/*
 * Broadcast receiver that keeps a reference to the Radio43821 activity in its radio field, which
 * onReceive reads.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43821$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio43821 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio43821 activity = this.radio;
	}
}
