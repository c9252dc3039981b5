/*
 * Runs the same three tests once for each station in stations(), each on a freshly launched screen
 * while StreamServer serves stubs/files on port 8000. launch finds the station's launcher entry by
 * class-name suffix and builds its ActivityController, either fresh or from a saved Bundle. open
 * settles that screen and is shared with Radio43789Test, as are serve, contextItem and text.
 * contextItem goes through pick, which long-presses a row and clicks the context-menu entry with a
 * given title; the restore test calls pick alone, so the track-info load is still pending when the
 * screen is torn down.
 */
package com.mivorio.dev315366.app303239;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
 * port 8000: its rows show, a tapped row plays through AudioService, a live stream's track info
 * shows the station's status, the shuffle and repeat boxes go round their modes, and the screen
 * comes back from a saved state with its asset's track info pending.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
public class StationScreenTest
{
	/** The stations under test: one name a line. */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> stations()
	{
		// Each name is the end of a launcher class name; launch matches it as "." + name.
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

	/**
	 * The station this parameterized run tests.
	 */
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
			// stubs/files is resolved against the working directory.
			return StreamServer.start(8000, new File("stubs/files"));
		}
		catch (BindException e)
		{
			// A BindException means the port is taken, so tests use whatever server already
			// listens there and the @After skips the close.
			return null;
		}
	}

	/** Starts the station's launcher entry as Start does, and runs it until it is quiet. */
	static SherlockListActivity open(String station) throws Exception
	{
		Activity screen = launch(station, null).get();
		ServiceRunner.settle();
		return (SherlockListActivity) screen;
	}

	/** The station's launcher entry, set up from a saved state or none. */
	private static ActivityController<? extends Activity> launch(String station, Bundle savedState) throws Exception
	{
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The last entry whose class name ends with the station wins.
		String name = null;
		for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0))
			if (entry.activityInfo.name.endsWith("." + station))
				name = entry.activityInfo.name;
		// Called on every launch, so each new application gets the MediaPlayer and AsyncTask
		// hooks.
		ServiceRunner.install();
		launcher.setClassName(RuntimeEnvironment.getApplication(), name).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher);
		// setup(savedState) passes the bundle into creation and restore, which is how the restore
		// test reaches the saved dialogs.
		return (savedState == null) ? controller.setup() : controller.setup(savedState);
	}

	/** Long-presses a row, picks the context menu's entry of that title and runs until quiet. */
	static void contextItem(SherlockListActivity screen, int row, int title)
	{
		pick(screen, row, title);
		ServiceRunner.settle();
	}

	private static void pick(SherlockListActivity screen, int row, int title)
	{
		ListView list = screen.getListView();
		// The long press opens the context menu, which Robolectric shows as an AlertDialog whose
		// list items are the MenuItems.
		list.getChildAt(row).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		// Titles are compared with the resource's string, and every entry that matches is clicked,
		// since the loop has no break.
		for (int i = 0; i < items.getCount(); i++)
			if (((MenuItem) items.getItem(i)).getTitle().equals(screen.getString(title)))
				shadowOf(menu).clickOnItem(i);
	}

	static String text(Object from, int id)
	{
		// from has to be an Activity or a Dialog, otherwise the cast throws.
		View view = (from instanceof Activity) ? ((Activity) from).findViewById(id) : ((Dialog) from).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private int array(SherlockListActivity screen, String suffix)
	{
		// Looks an array up by name: "Radio43789" + "_track_titles" finds
		// R.array.Radio43789_track_titles, and a missing name gives 0.
		return screen.getResources().getIdentifier(station + suffix, "array", screen.getPackageName());
	}

	@Test
	public void opensPlaysAndShowsTrackInfo() throws Exception
	{
		SherlockListActivity screen = open(station);
		String[] titles = screen.getResources().getStringArray(array(screen, "_track_titles"));
		ListView list = screen.getListView();
		// One list row per title in the station's array.
		assertEquals(titles.length, list.getCount());
		assertEquals(titles[1], ((TextView) list.getChildAt(1).findViewById(R.id.row_title)).getText().toString());

		// Row 0 is played; its track info below has to report the online status.
		list.performItemClick(list.getChildAt(0), 0, 0);
		ServiceRunner.settle();
		AudioService service = ServiceRunner.service(AudioService.class);
		assertTrue(service.isPlaying());
		// While playing, pause is visible and play is GONE.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
		// The title view shows the service's now-playing text.
		assertEquals(service.getNowPlayingText(), text(screen, R.id.track_title));

		contextItem(screen, 0, R.string.audio_context_menu_track_info);
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertTrue(text(info, R.id.title_text).startsWith(titles[0]));
		assertTrue(text(info, R.id.shoutcast_text).startsWith(screen.getString(R.string.metadata_status_online)));
	}

	@Test
	public void shuffleAndRepeatBoxesGoRoundTheirModes() throws Exception
	{
		SherlockListActivity screen = open(station);
		// told and boxes are parallel: two shuffle clicks go on then off, and three repeat clicks
		// go one track, all tracks, off, ending where they started.
		String[] told = { "Shuffle is on.", "Shuffle is off.", screen.getString(R.string.repeating_current_song),
				screen.getString(R.string.repeating_all_songs), screen.getString(R.string.repeat_is_off) };
		int[] boxes = { R.id.indicator_shuffle_box, R.id.indicator_shuffle_box, R.id.indicator_repeat_box,
				R.id.indicator_repeat_box, R.id.indicator_repeat_box };
		for (int i = 0; i < boxes.length; i++)
		{
			screen.findViewById(boxes[i]).performClick();
			ServiceRunner.settle();
			assertEquals(told[i], ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * The screen is killed while the track info of its bundled asset is loading, and started again
	 * from its saved state, with the wait dialog among Activity's saved dialogs (which Robolectric's
	 * showDialog does not record): the dialog is prepared before the playlist has loaded.
	 */
	@Test
	public void restoredWhileAssetTrackInfoWaitsBeforeThePlaylistLoads() throws Exception
	{
		// The controller is kept so the screen's lifecycle can be driven to destruction.
		ActivityController<? extends Activity> first = launch(station, null);
		ServiceRunner.settle();
		SherlockListActivity screen = (SherlockListActivity) first.get();
		// No settle, so the asset's track info is still loading with its wait dialog showing.
		pick(screen, 1, R.string.audio_context_menu_track_info);
		Bundle dialogs = new Bundle();
		// Searches ids 0 to 99 for the id the wait dialog was shown under and writes it the way
		// Activity keeps dialogs: a saved-ids array plus one bundle per id.
		for (int id = 0; id < 100; id++)
			if (shadowOf(screen).getDialogById(id) == ShadowDialog.getLatestDialog())
			{
				dialogs.putIntArray("android:savedDialogIds", new int[] { id });
				dialogs.putBundle("android:dialog_" + id, new Bundle());
			}
		Bundle state = new Bundle();
		// saveInstanceState fills state, and the dialog bundle is added afterwards because
		// Robolectric leaves it out.
		first.pause().saveInstanceState(state).stop().destroy();
		state.putBundle("android:savedDialogs", dialogs);

		// Relaunching from state recreates and prepares the saved dialog during creation, before
		// the playlist has loaded.
		SherlockListActivity again = (SherlockListActivity) launch(station, state).get();
		ServiceRunner.settle();
		// Three rows once settled show that the screen finished loading after preparing the dialog
		// early.
		assertEquals(3, again.getListView().getCount());
	}
}
