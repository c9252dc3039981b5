package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ignores cache broadcasts. Its only constructor takes no activity, so radio stays null.
 */
public class Radio43811$AudioCacheServiceReceiver extends BroadcastReceiver {
	// A reference to the Radio43811
	Radio43811 radio;

	/**
	 * Constructor
	 */
	public Radio43811$AudioCacheServiceReceiver() {
		super();
	}

	/**
	 * @see BroadcastReceiver#onReceive
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Cache broadcasts need no handling here
	}
}
