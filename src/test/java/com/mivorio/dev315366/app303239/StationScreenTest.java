package com.mivorio.dev315366.app303239;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.BindException;
import java.util.Arrays;
import java.util.List;

import stubs.StreamServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each station screen from its launcher entry, as Start starts it, with the stand-in server on
 * port 8000: its rows show, a tapped row plays through AudioService, and a live stream's track info
 * shows the station's status.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
public class StationScreenTest
{
	/** The stations under test: one name a line. */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> stations()
	{
		return Arrays.asList(new Object[][] {
			{ "Radio43789" },
			{ "Radio43791" },
			{ "Radio43793" },
			{ "Radio43794" },
			{ "Radio43809" },
			{ "Radio43810" },
			{ "Radio43811" },
			{ "Radio43812" },
			{ "Radio43813" },
			{ "Radio43814" },
			{ "Radio43815" },
			{ "Radio43816" },
			{ "Radio43817" },
			{ "Radio43818" },
			{ "Radio43819" },
			{ "Radio43820" },
			{ "Radio43821" },
			{ "Radio43822" },
			{ "Radio43823" },
			{ "Radio43824" },
			{ "Radio43825" },
			{ "Radio43826" },
			{ "Radio43827" },
			{ "Radio43828" },
			{ "Radio43829" },
		});
	}

	private final String station;
	private StreamServer server;

	public StationScreenTest(String station)
	{
		this.station = station;
	}

	@Before
	public void startServer() throws Exception
	{
		server = serve();
	}

	@After
	public void stopServer() throws Exception
	{
		if (server != null)
			server.close();
	}

	/** The stand-in server on 8000, where the stations' arrays point; null when one runs there already. */
	static StreamServer serve() throws Exception
	{
		try
		{
			return StreamServer.start(8000, new File("stubs/files"));
		}
		catch (BindException e)
		{
			return null;
		}
	}

	/** Starts the station's launcher entry as Start does, and runs it until it is quiet. */
	static SherlockListActivity open(String station) throws Exception
	{
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String name = null;
		for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0))
			if (entry.activityInfo.name.endsWith("." + station))
				name = entry.activityInfo.name;
		ServiceRunner.install();
		launcher.setClassName(RuntimeEnvironment.getApplication(), name).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
		ServiceRunner.settle();
		return (SherlockListActivity) screen;
	}

	/** Long-presses a row and picks the context menu's entry of that title. */
	static void contextItem(SherlockListActivity screen, int row, int title)
	{
		ListView list = screen.getListView();
		list.getChildAt(row).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (((MenuItem) items.getItem(i)).getTitle().equals(screen.getString(title)))
				shadowOf(menu).clickOnItem(i);
		ServiceRunner.settle();
	}

	static String text(Object from, int id)
	{
		View view = (from instanceof Activity) ? ((Activity) from).findViewById(id) : ((Dialog) from).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private int array(SherlockListActivity screen, String suffix)
	{
		return screen.getResources().getIdentifier(station + suffix, "array", screen.getPackageName());
	}

	@Test
	public void opensPlaysAndShowsTrackInfo() throws Exception
	{
		SherlockListActivity screen = open(station);
		String[] titles = screen.getResources().getStringArray(array(screen, "_track_titles"));
		ListView list = screen.getListView();
		assertEquals(titles.length, list.getCount());
		assertEquals(titles[1], ((TextView) list.getChildAt(1).findViewById(R.id.row_title)).getText().toString());

		list.performItemClick(list.getChildAt(0), 0, 0);
		ServiceRunner.settle();
		AudioService service = ServiceRunner.service(AudioService.class);
		assertTrue(service.isPlaying());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(service.getNowPlayingText(), text(screen, R.id.track_title));

		contextItem(screen, 0, R.string.audio_context_menu_track_info);
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertTrue(text(info, R.id.title_text).startsWith(titles[0]));
		assertTrue(text(info, R.id.shoutcast_text).startsWith(screen.getString(R.string.metadata_status_online)));
	}
}
