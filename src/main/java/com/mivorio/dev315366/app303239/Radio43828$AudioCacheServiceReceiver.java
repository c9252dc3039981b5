/*
 * Broadcast receiver that reacts to any delivered intent only by calling the activity's static
 * cache flag, which returns false, and ignores the result.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43828$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio43828 radio;

	@Override
	public void onReceive(Context context, Intent intent) {

		Radio43828.isCacheEnabled();
	}
}
