/*
 * Static helpers that each station screen calls for its action bar. applyTheme puts the manifest
 * theme on the activity and then, through updateTheme, on the bar's themed context, so that both
 * use the same style. The other helpers set the display flags, pick the title, and inflate and
 * handle the menu items that every screen shares.
 */
package com.mivorio.dev315366.app303239;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar of the station screens: the app's theme, the title, and the menu items that all
 * screens share (About, which shows dialog 0, made by DialogHelper).
 */
public final class ActionBarHelper
{
	/**
	 * The theme of the app, as its manifest gives it.
	 */
	public static int getThemeId(Context context)
	{
		return context.getApplicationInfo().theme;
	}

	public static void configure(ActionBar actionBar, boolean homeAsUp, int displayOptions)
	{
		// setDisplayOptions replaces every display flag, so the home-as-up flag has to be set
		// after it or the mask would wipe it out.
		actionBar.setDisplayOptions(displayOptions);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	public static void applyTheme(Activity activity, ActionBar actionBar, int themeId)
	{
		// Passing true forces the style's values over any the theme already holds.
		activity.getTheme().applyStyle(themeId, true);
		updateTheme(actionBar, themeId);
	}

	/**
	 * Puts the theme on the bar's own views again, e.g. when the screen starts.
	 */
	public static void updateTheme(ActionBar actionBar, int themeId)
	{
		actionBar.getThemedContext().getTheme().applyStyle(themeId, true);
	}

	/**
	 * The title the bar shows: the station's label for a screen, else the app's name.
	 */
	public static String getTitle(Context context, int themeId)
	{
		// An activity gives its own label; any other context, such as the application, gets
		// app_name.
		return context instanceof Activity
			? ((Activity) context).getTitle().toString()
			: context.getString(R.string.app_name);
	}

	public static void addMenuItems(MenuInflater inflater, Menu menu)
	{
		inflater.inflate(R.menu.common_options_menu, menu);
	}

	/**
	 * Handles the shared items: About shows dialog 0. Each station screen is a launcher entry of
	 * its own, with nothing above it, so "home" is the screen itself.
	 */
	public static boolean handleMenuItem(Activity activity, MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.about:
				activity.showDialog(0);
				return true;

			case android.R.id.home:
				// Home is consumed here so that nothing else acts on it. The default false tells
				// the caller the item is not a shared one, so the caller handles it itself.
				return true;

			default:
				return false;
		}
	}
}
