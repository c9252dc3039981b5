/*
 * Writes each life-cycle step that a screen reports to the debug log, under the activity's simple
 * class name. It holds no state, so calls may come in any order and from any number of screens.
 * The restart call takes no activity, so its line can't say which screen it came from.
 */
package com.mivorio.dev315366.app303239;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for an activity-tracking service: it logs the life-cycle steps the screens report
 * (android.util.Log, tag "ActivityTracker") and keeps nothing.
 */
public final class ActivityTracker
{
	private static final String TAG = "ActivityTracker";

	public static void onCreate(Activity activity)
	{
		Log.d(TAG, "create " + activity.getClass().getSimpleName());
	}

	public static void onStart(Activity activity)
	{
		Log.d(TAG, "start " + activity.getClass().getSimpleName());
	}

	public static void onResume(Activity activity)
	{
		Log.d(TAG, "resume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity)
	{
		Log.d(TAG, "pause " + activity.getClass().getSimpleName());
	}

	public static void onStop(Activity activity)
	{
		Log.d(TAG, "stop " + activity.getClass().getSimpleName());
	}

	public static void onDestroy(Activity activity)
	{
		Log.d(TAG, "destroy " + activity.getClass().getSimpleName());
	}

	public static void onRestart()
	{
		Log.d(TAG, "restart");
	}

	public static void onBackPressed(Activity activity)
	{
		Log.d(TAG, "back pressed in " + activity.getClass().getSimpleName());
	}
}
