/*
 * Drives Radio43789_PlaylistManager as a started service through ServiceRunner and checks the
 * broadcast that answers each LOAD, EXPAND and SAVE action, plus the playlist the manager then
 * holds statically. send builds the full action name from STATION, starts the service, settles
 * every looper and background task, and returns the newest broadcast. load and expand wrap send
 * with the extras each action reads. The first test goes from not found, to expanded and saved, to
 * saved with a current index, to reloaded. The second test ages, truncates and misconfigures the
 * stored file to reach each failure status.
 */
package com.mivorio.dev315366.app303239;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Radio43789's playlist through its manager, with the intents the screen sends. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest
{
	/**
	 * Prefix of both actions and broadcasts: actions are STATION + ".action." + name, and replies
	 * are STATION + ".broadcast." + name.
	 */
	private static final String STATION = "com.mivorio.dev315366.app303239.Radio43789.PlaylistManager";
	/**
	 * Prefix of every extra key, for example EXTRA + "STATUS"; unlike STATION it has no Radio43789
	 * segment.
	 */
	private static final String EXTRA = "com.mivorio.dev315366.app303239.PlaylistManager.extra.";
	/**
	 * Name of the stored playlist, found under app.getFilesDir() as the second test reads it.
	 */
	private static final String FILE = "Radio43789_playlist.json";
	private Application app;

	@Before
	public void setUp()
	{
		// Must run before any service starts, so MediaPlayer's shadow accepts any source and
		// settle() counts AsyncTask work.
		ServiceRunner.install();
		app = RuntimeEnvironment.getApplication();
	}

	/** Sends an action as Radio43789 does and gives the last broadcast the manager sent back. */
	private Intent send(String action, Intent extras)
	{
		// setClass gives the intent an explicit component; ServiceRunner only delivers started
		// intents that have one, and without a delivery the broadcast list below would be empty.
		app.startService(extras.setAction(STATION + ".action." + action).setClass(app, Radio43789_PlaylistManager.class));
		// The manager's reply is only in the broadcast list once the main looper and the
		// background threads have run.
		ServiceRunner.settle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Earlier broadcasts stay in the list, so only the newest one is this call's answer.
		return sent.get(sent.size() - 1);
	}

	/**
	 * maxAge is in milliseconds; 86400000 is 24 hours. The second test shows that 0 loads a file
	 * saved 25 hours earlier, so 0 disables the age check.
	 */
	private Intent load(long maxAge)
	{
		return send("LOAD", new Intent().putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge));
	}

	/** As Radio43789.expandPlaylist: the empty named template, then EXPAND with the station's arrays. */
	private Intent expand(int trackTypesId)
	{
		// The template has a name and modes but no tracks, and EXPAND fills it from the resource
		// arrays, so setPlaylist has to come before the EXPAND action.
		Radio43789_PlaylistManager.setPlaylist(new PlaylistBuilder(app).setName("Radio43789/radio_playlist_303239_315366_43789")
				.setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF)
				.setOwner("com.mivorio.dev315366.app303239.Radio43789").build());
		// Only the track-types array varies, so a test can pass a wrong array to force
		// ERROR_EXPANDING; with SAVE_AFTER_EXPANDING a successful expansion answers
		// PLAYLIST_SAVED.
		return send("EXPAND", new Intent().putExtra(EXTRA + "FILES_RES_ID", R.array.Radio43789_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio43789_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio43789_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", trackTypesId)
				.putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
	}

	@Test
	public void expandsSavesAndLoadsTheStationPlaylist() throws Exception
	{
		// The station's types and files arrays pass the expandability check that the expansion
		// below relies on.
		assertTrue(Playlist.isExpandable(app, R.array.Radio43789_track_types, R.array.Radio43789_track_files));
		// Nothing has been saved yet, so LOAD answers PLAYLIST_NOT_LOADED with STATUS NOT_FOUND.
		Intent notLoaded = load(86400000L);
		assertEquals(STATION + ".broadcast.PLAYLIST_NOT_LOADED", notLoaded.getAction());
		assertEquals("NOT_FOUND", notLoaded.getStringExtra(EXTRA + "STATUS"));

		assertEquals(STATION + ".broadcast.PLAYLIST_SAVED", expand(R.array.Radio43789_track_types).getAction());
		Playlist expanded = Radio43789_PlaylistManager.getPlaylist();
		// Three tracks: index 0 is a live stream on the local server at 8000, 1 is a bundled asset
		// and 2 is downloadable.
		assertEquals(3, expanded.size());
		assertTrue(expanded.getItem(0).getTrackType().isLiveStream());
		assertEquals("http://localhost:8000/live/radio43789", expanded.getUri(0));
		assertTrue(expanded.getItem(1).isAsset());
		// Opening the stream proves the asset exists at folder + "/" + uri, because open throws
		// when it does not.
		app.getAssets().open(expanded.getFolder() + "/" + expanded.getItem(1).getUri()).close();
		assertTrue(expanded.getItem(2).isDownloadable());
		assertEquals(PlaylistStatus.SAVED, Radio43789_PlaylistManager.readStatus(app));

		// The index is set after the expand-time save, so it is the explicit SAVE that has to
		// write it and the reload that has to bring it back.
		expanded.setCurrentIndex(2);
		send("SAVE", new Intent().putExtra(EXTRA + "FILENAME", FILE));
		assertEquals(STATION + ".broadcast.PLAYLIST_LOADED", load(86400000L).getAction());
		Playlist loaded = Radio43789_PlaylistManager.getPlaylist();
		// The reloaded playlist is a new object. It matches the saved one but is not isEqualTo it,
		// and it keeps index 2 and item 2's FILE type.
		assertNotSame(expanded, loaded);
		assertTrue(loaded.matches(expanded));
		assertFalse(loaded.isEqualTo(expanded));
		assertEquals(2, loaded.getCurrentIndex());
		assertTrue(AudioItem.isSameItem(expanded.getItem(1), loaded.getItem(1)));
		assertEquals(PlayerType.FILE, loaded.getItem(2).getTrackType());
	}

	@Test
	public void staleBrokenAndUnexpandableStores() throws Exception
	{
		// The expand-and-save writes FILE, which the next lines then edit on disk.
		assertEquals(STATION + ".broadcast.PLAYLIST_SAVED", expand(R.array.Radio43789_track_types).getAction());
		File file = new File(app.getFilesDir(), FILE);
		JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		// 25 * 3600 * 1000 = 90,000,000 ms, which is over the 86,400,000 limit passed below, so
		// that load reports STALE.
		json.put("savedTime", System.currentTimeMillis() - 25 * 3600 * 1000L);
		Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));

		Intent stale = load(86400000L);
		assertEquals(STATION + ".broadcast.PLAYLIST_NOT_LOADED", stale.getAction());
		assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));
		// With maxAge 0 the same 25-hour-old file loads.
		assertEquals(STATION + ".broadcast.PLAYLIST_LOADED", load(0).getAction());

		// The key has no value, so the file no longer parses and LOAD reports ERROR_LOADING.
		Files.write(file.toPath(), "{\"savedTime\":".getBytes(StandardCharsets.UTF_8));
		Intent broken = load(0);
		assertEquals(STATION + ".broadcast.PLAYLIST_NOT_LOADED", broken.getAction());
		assertEquals("ERROR_LOADING", broken.getStringExtra(EXTRA + "STATUS"));

		// The files array in the track-types slot: no track type, so nothing to expand.
		Intent unexpandable = expand(R.array.Radio43789_track_files);
		// A failed expansion answers with the ERROR broadcast rather than PLAYLIST_NOT_LOADED.
		assertEquals(STATION + ".broadcast.ERROR", unexpandable.getAction());
		assertEquals("ERROR_EXPANDING", unexpandable.getStringExtra(EXTRA + "STATUS"));
	}
}
