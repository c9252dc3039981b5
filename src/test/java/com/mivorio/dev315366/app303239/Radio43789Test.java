/*
 * Opens Radio43789 from its launcher entry through StationScreenTest's helpers, with the local
 * StreamServer on 8000 when the port is free, and acts on the screen as a user would. tap, click
 * and menu each perform one action and then call ServiceRunner.settle, so AudioService's reply and
 * the screen's update are in place before the asserts. service() reads the AudioService instance
 * that ServiceRunner keeps for the current application. spinning walks the whole view tree looking
 * for a visible indeterminate progress bar.
 */
package com.mivorio.dev315366.app303239;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import stubs.StreamServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Radio43789's other jobs, from its launcher entry with the stand-in server on 8000: refresh,
 * the transport buttons, shuffle and repeat, go to current track, share, the live stream's ICY
 * title and the tags of a bundled asset and a remote file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
public class Radio43789Test
{
	/**
	 * Null when something else already listens on 8000; close() then has nothing to close.
	 */
	private StreamServer server;
	private SherlockListActivity screen;

	@Before
	public void open() throws Exception
	{
		server = StationScreenTest.serve();
		screen = StationScreenTest.open("Radio43789");
	}

	@After
	public void close() throws Exception
	{
		if (server != null)
			server.close();
	}

	private void tap(int row)
	{
		ListView list = screen.getListView();
		// getChildAt counts only visible children, so row is used both as a child index and as a
		// list position, and the two agree only while the list is scrolled to the top.
		list.performItemClick(list.getChildAt(row), row, row);
		ServiceRunner.settle();
	}

	private void click(int id)
	{
		screen.findViewById(id).performClick();
		ServiceRunner.settle();
	}

	private void menu(int id)
	{
		// Picks an options-menu item by id without opening the menu.
		shadowOf(screen).clickMenuItem(id);
		ServiceRunner.settle();
	}

	private static AudioService service()
	{
		return ServiceRunner.service(AudioService.class);
	}

	private static boolean spinning(View view)
	{
		// A view only counts when it is an indeterminate ProgressBar and isShown, meaning it and
		// all its ancestors are visible.
		boolean spinning = (view instanceof ProgressBar) && ((ProgressBar) view).isIndeterminate() && view.isShown();
		// The loop only runs for ViewGroups and ORs in each child's result, so a single spinner
		// anywhere in the tree is enough.
		for (int i = 0; (view instanceof ViewGroup) && (i < ((ViewGroup) view).getChildCount()); i++)
			spinning |= spinning(((ViewGroup) view).getChildAt(i));
		return spinning;
	}

	@Test
	public void refreshExpandsAgainBehindTheSpinner()
	{
		// No settle yet, so the spinner can be seen while the refresh is still pending; the settle
		// below finishes the refresh and removes the spinner.
		shadowOf(screen).clickMenuItem(R.id.refresh);
		assertTrue(spinning(screen.getWindow().getDecorView()));
		ServiceRunner.settle();
		assertFalse(spinning(screen.getWindow().getDecorView()));
		// After the new expansion the list again has the station's three rows.
		assertEquals(3, screen.getListView().getCount());
	}

	@Test
	public void transportButtons()
	{
		tap(1);
		// Three seconds of looper time let the progress display move off 0:00 while row 1 plays.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse("0:00".equals(StationScreenTest.text(screen, R.id.time_current)));
		click(R.id.next);
		// next moves from 1 to 2, and prev moves back to 1.
		assertEquals(2, service().getPlaylist().getCurrentIndex());
		click(R.id.prev);
		assertEquals(1, service().getPlaylist().getCurrentIndex());

		click(R.id.pause);
		assertTrue(service().isPaused());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		// One second after pausing, with the play button showing, the current-time view is
		// INVISIBLE.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());

		click(R.id.stop);
		assertTrue(service().isStopped());
		// Stop brings the time view back showing 0:00 and clears the track title.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());
		assertEquals("0:00", StationScreenTest.text(screen, R.id.time_current));
		assertEquals("", StationScreenTest.text(screen, R.id.track_title));
	}

	@Test
	public void shuffleAndRepeatTellAndKeepTheirModes()
	{
		// The modes are stored as enum names in the preferences file named after AudioActivity's
		// full class name, under PLAYLIST_MODE and REPEAT_MODE.
		SharedPreferences prefs = screen.getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", 0);
		// From the starting modes, one shuffle click turns shuffle on and one repeat click gives
		// ONE_TRACK.
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		click(R.id.indicator_repeat_box);
		assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
		assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));

		// The menu items set a mode directly, and it is stored the same way as a box click.
		menu(R.id.shuffle_mode_off);
		menu(R.id.repeat_mode_all);
		assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
		assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
	}

	@Test
	public void goToCurrentTrackSaysThereIsNone()
	{
		// Nothing is playing on a freshly opened screen, so the toast says there is no current
		// track.
		menu(R.id.goto_current_track);
		assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheListeningToText()
	{
		// Row 2 is the remote file; sharing it starts ACTION_SEND with listening_to filled in with
		// the title and the file's URL.
		StationScreenTest.contextItem(screen, 2, R.string.audio_context_menu_share);
		Intent send = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(screen.getString(R.string.listening_to, "Station Tone (remote) http://localhost:8000/files/station-tone.ogg"),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void liveStreamShowsItsIcyTitle()
	{
		tap(0);
		// The shown title comes from the ICY metadata that the local server sends with the live
		// stream.
		assertEquals("station-tone", StationScreenTest.text(screen, R.id.track_title));
	}

	@Test
	public void assetAndFileTrackInfoShowTheirTags()
	{
		// Assets are opened through a file descriptor, and this transform maps every such source
		// to the key "asset", so the tags registered under that key are found for row 1.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		for (String source : new String[] { "asset", "http://localhost:8000/files/station-tone.ogg" })
		{
			// toDataSource gives the key form that the retriever's shadow looks tags up by; the
			// asset key and the remote URL get the same three tags.
			DataSource tagged = DataSource.toDataSource(source);
			ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Stand-in Artist");
			ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Stand-in Album");
			ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");
		}
		// Rows 1 and 2 are the asset and the remote file, and each track-info dialog has to show
		// all three tags.
		for (int row = 1; row <= 2; row++)
		{
			StationScreenTest.contextItem(screen, row, R.string.audio_context_menu_track_info);
			Dialog info = ShadowDialog.getLatestDialog();
			assertEquals("Stand-in Artist", StationScreenTest.text(info, R.id.artist_text));
			assertEquals("Stand-in Album", StationScreenTest.text(info, R.id.album_text));
			assertEquals("2013", StationScreenTest.text(info, R.id.year_text));
		}
	}
}
