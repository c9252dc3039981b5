/*
 * Finds the app's launcher entries through the package manager, picks the one whose class name
 * ends with "." plus the station property, falls back to the first entry, and runs it as the
 * launcher would. If that class is not compiled, it prints the matching exclude entries from
 * pom.xml and returns. Otherwise it installs ServiceRunner, sets the activity up, settles, prints
 * the title and each row's texts, and draws the decor view into target/screen.png. texts flattens
 * a row into the texts of its TextViews.
 */
package com.mivorio.dev315366.app303239;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The launcher's part: starts the launcher entry of the station named by -Dstation (default the
 * manifest's first), prints the action-bar title and the list rows, and saves the window as
 * target/screen.png. Run with: mvn -q test -Dtest=Start -Dstation=Radio43810
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class Start
{
	@Test
	public void launch() throws Exception
	{
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		// With the empty default the suffix is just ".", which no class name ends with, so the
		// first entry is used.
		String station = System.getProperty("station", "");
		// Throws when the app has no launcher entry at all.
		ResolveInfo entry = entries.get(0);
		// When several entries match, the last one wins.
		for (ResolveInfo candidate : entries)
			if (candidate.activityInfo.name.endsWith("." + station))
				entry = candidate;
		String name = entry.activityInfo.name;
		Class<? extends Activity> screen;
		try
		{
			screen = Class.forName(name).asSubclass(Activity.class);
		}
		catch (ClassNotFoundException e)
		{
			String simple = name.substring(name.lastIndexOf('.') + 1);
			System.out.println(simple + " is not built yet; its files still excluded in pom.xml:");
			Matcher m = Pattern.compile("<exclude>\\*\\*/(" + simple + "\\b[^<]*)</exclude>")
					.matcher(new String(Files.readAllBytes(Paths.get("pom.xml"))));
			while (m.find())
				System.out.println("  " + m.group(1));
			return;
		}

		ServiceRunner.install();
		// FLAG_ACTIVITY_NEW_TASK is set as for a start from the launcher.
		launcher.setClassName(entry.activityInfo.packageName, name).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// setup takes the activity through create, start, post-create, resume and visible.
		Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
		ServiceRunner.settle();

		System.out.println("Title: " + ((SherlockListActivity) activity).getSupportActionBar().getTitle());
		ListView list = ((SherlockListActivity) activity).getListView();
		ListAdapter adapter = list.getAdapter();
		// With no adapter nothing is printed; getView with a null convertView builds a fresh row,
		// so rows off screen are printed too.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			System.out.println("Row " + i + ": " + texts(adapter.getView(i, null, list)));

		View window = activity.getWindow().getDecorView();
		// The bitmap takes the window's laid-out size from the 400x700dp qualifier, and NATIVE
		// graphics mode makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png");
	}

	private static String texts(View view)
	{
		// A TextView's text is returned even when empty; the parent loop skips empty texts.
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				String text = texts(((ViewGroup) view).getChildAt(i));
				if (!text.isEmpty())
					all.append(all.length() > 0 ? " | " : "").append(text);
			}
		return all.toString();
	}
}
