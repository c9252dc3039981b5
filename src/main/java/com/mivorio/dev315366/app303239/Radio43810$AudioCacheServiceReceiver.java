/*
 * Holds a reference to the list activity and ignores every broadcast it receives, because
 * onReceive is empty.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43810$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio43810 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
