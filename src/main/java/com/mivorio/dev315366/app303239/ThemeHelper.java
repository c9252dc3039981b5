/*
 * Neither argument is read. Every call returns the home and title flags ORed into one bitmask,
 * which leaves every other display option off.
 */
package com.mivorio.dev315366.app303239;

import android.content.Context;

import com.actionbarsherlock.app.ActionBar;

/**
 * Gives the action-bar display options of a screen of the app, by the screen's name ("list" for
 * the station screens). ActionBarHelper.configure puts them on the bar.
 */
public class ThemeHelper
{
	/**
	 * Every screen of the app shows the app's icon and its own title.
	 */
	public int getStyle(Context context, String screen)
	{
		return ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE;
	}
}
