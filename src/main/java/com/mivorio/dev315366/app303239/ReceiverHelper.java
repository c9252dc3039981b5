/*
 * Writes one debug log line naming the calling activity's class, and registers nothing itself.
 */
package com.mivorio.dev315366.app303239;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the receiver hook that some screens call from onCreate: each screen registers its
 * own receivers in onStart, so this only logs the call.
 */
public final class ReceiverHelper
{
	public static void register(Activity activity)
	{
		Log.d("ReceiverHelper", "register " + activity.getClass().getSimpleName());
	}
}
