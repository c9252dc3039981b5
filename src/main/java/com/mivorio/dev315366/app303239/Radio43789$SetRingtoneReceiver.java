/*
 * Receives the ringtone service's result broadcasts for the activity; onReceive only compares the
 * action with the set and error names and changes no state.
 */
package com.mivorio.dev315366.app303239;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43789$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio43789 radio;
	
	public Radio43789$SetRingtoneReceiver(Radio43789 radio)
	{
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (!"com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET".equals(action))
			"com.mivorio.dev315366.app303239.SetRingtoneService.ERROR".equals(action);
	}

}
