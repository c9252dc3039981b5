/*
 * A broadcast receiver whose onReceive accepts any intent and changes nothing in the app.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43819$AudioCacheServiceReceiver extends BroadcastReceiver {	

	Radio43819 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache events are not handled.
	}
}
