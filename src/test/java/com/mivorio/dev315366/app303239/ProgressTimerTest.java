/*
 * Counts how often ProgressTimer's step runs on Robolectric's main looper over three seconds after
 * stop() and three more after start(), with idleMainLooper moving the clock forward.
 */
package com.mivorio.dev315366.app303239;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * ProgressTimer runs its step each second between stop() and start().
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressTimerTest
{
	@Test
	public void runsTheStepEachSecondWhileStopped()
	{
		// A one-element array lets the lambda change the count, because captured locals must be
		// effectively final.
		int[] runs = new int[1];
		ProgressTimer timer = new ProgressTimer(() -> runs[0]++);
		timer.stop();
		// Advancing the looper clock by 3 s runs every step that falls due, giving one run per
		// second.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(3, runs[0]);
		timer.start();
		// After start() the step no longer runs, so the count stays at 3.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(3, runs[0]);
	}
}
