/*
 * Writes session starts, session ends and events to the debug log, naming the context by its
 * simple class name. No state is kept, so start and end calls need not pair up.
 */
package com.mivorio.dev315366.app303239;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for an analytics service: it logs what it is told (android.util.Log, tag "Analytics")
 * and sends nothing anywhere.
 */
public final class Analytics
{
	private static final String TAG = "Analytics";

	public static void init(Context context)
	{
		Log.d(TAG, "init " + context.getClass().getSimpleName());
	}

	public static void startSession(Context context, String name)
	{
		Log.d(TAG, "start session " + name + " in " + context.getClass().getSimpleName());
	}

	public static void endSession(Context context)
	{
		Log.d(TAG, "end session in " + context.getClass().getSimpleName());
	}

	/**
	 * The label may be null.
	 */
	public static void trackEvent(String category, String action, String label)
	{
		// String concatenation prints a null label, or a null category or action, as the text
		// null.
		Log.d(TAG, "event " + category + " / " + action + " / " + label);
	}
}
