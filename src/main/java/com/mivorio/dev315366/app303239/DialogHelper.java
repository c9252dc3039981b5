/*
 * createDialog builds an AlertDialog titled with app_name whose OK button has a null listener, so
 * pressing it only dismisses the dialog.
 */
package com.mivorio.dev315366.app303239;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Dialog 0 of the station screens, shown by the About item (ActionBarHelper): a plain dialog with
 * the app's name.
 */
public final class DialogHelper
{
	public static Dialog createDialog(Activity activity)
	{
		return new AlertDialog.Builder(activity)
			.setTitle(R.string.app_name)
			.setPositiveButton(android.R.string.ok, null)
			.create();
	}

	/**
	 * The dialog shows only the app's name, which doesn't change between shows: nothing to do.
	 */
	public static void prepareDialog(Dialog dialog)
	{
	}
}
