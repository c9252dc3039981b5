/*
 * Pure integer arithmetic with no state.
 */
package com.mivorio.dev315366.app303239;

/**
 * Formats a playback position in whole seconds as the screens show it: "m:ss", or "h:mm:ss" from
 * an hour on.
 */
final class TimeFormatter
{
	static String format(int seconds)
	{
		// For example, 3725 gives 1 hour, (3725/60)%60 = 2 minutes and 5 seconds, so 1:02:05; 75
		// gives 1:15.
		int hours = seconds / 3600;
		int minutes = (seconds / 60) % 60;
		if (hours > 0)
			return String.format("%d:%02d:%02d", hours, minutes, seconds % 60);
		return String.format("%d:%02d", minutes, seconds % 60);
	}
}
