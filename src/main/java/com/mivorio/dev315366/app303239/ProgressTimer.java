/*
 * A main-looper Handler runs the step on the UI thread, whatever thread calls start or stop.
 */
package com.mivorio.dev315366.app303239;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a screen's blink step each second on the main thread while the time it shows is held:
 * from stop() (playback paused) until start() (playback going on, or over).
 */
final class ProgressTimer
{
	private static final long PERIOD_MILLIS = 1000;

	private final Handler  handler = new Handler(Looper.getMainLooper());
	private final Runnable tick;

	ProgressTimer(final Runnable step)
	{
		tick = new Runnable()
		{
			@Override
			public void run()
			{
				step.run();
				// Reposting after each step keeps the chain going until start or stop removes it.
				handler.postDelayed(this, PERIOD_MILLIS);
			}
		};
	}

	/** The time runs again: the steps end. */
	void start()
	{
		handler.removeCallbacks(tick);
	}

	/** The time is held: the step runs each second from now on. */
	void stop()
	{
		// Removing first leaves only one pending tick, so calling stop twice never runs the step
		// twice a second.
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, PERIOD_MILLIS);
	}
}
