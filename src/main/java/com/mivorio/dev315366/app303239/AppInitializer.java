/*
 * Writes one debug line per call with the calling context's simple class name. It keeps no state,
 * so calling it from every screen's onCreate repeats only the log line.
 */
package com.mivorio.dev315366.app303239;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the app's start-up hook, which every screen calls from onCreate ("Initialize the
 * app"): the app sets up nothing beyond what each screen does itself, so it logs the call.
 */
public final class AppInitializer
{
	public static void init(Context context)
	{
		Log.d("AppInitializer", "init " + context.getClass().getSimpleName());
	}
}
