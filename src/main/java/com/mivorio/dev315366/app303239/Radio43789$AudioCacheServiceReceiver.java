/*
 * Broadcast receiver that holds a reference to the activity; onReceive only copies that reference
 * into a local and changes nothing.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43789$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio43789 radio;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Radio43789 radio = this.radio;
	}
}
