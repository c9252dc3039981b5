/*
 * Reads one string preference and maps it back to the enum through valueOf.
 */
package com.mivorio.dev315366.app303239;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's preferred source for the player, kept in the app's default preferences under
 * PLAYER_TYPE (a PlayerType name); a live stream while none is kept.
 */
final class PodcastPreferences
{
	static PlayerType getPlayerType(Context context)
	{
		// A stored name that matches no PlayerType constant makes valueOf throw
		// IllegalArgumentException rather than fall back to STREAM.
		return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("PLAYER_TYPE", PlayerType.STREAM.name()));
	}
}
