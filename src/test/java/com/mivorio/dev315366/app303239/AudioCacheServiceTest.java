/*
 * Robolectric tests that drive AudioCacheService only through start intents, as a screen does.
 * They check the outcome through its query methods and the broadcasts it sends. Each test sends a
 * command with start(), lets ServiceRunner.settle() run it, then reads state from the instance
 * ServiceRunner.service() returns. Downloads come from a local StreamServer on port 8000 serving
 * stubs/files, the same folder the byte comparison reads.
 */
package com.mivorio.dev315366.app303239;

import android.content.Intent;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import stubs.StreamServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AudioCacheService started by intent, as a screen starts it: DOWNLOAD, DELETE, SAVE_CACHE and
 * LOAD_CACHE.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
	/**
	 * Package prefix shared by the service's action, extra and broadcast names.
	 */
	private static final String P = "com.mivorio.dev315366.app303239.";
	/**
	 * Must be served from stubs/files/station-tone.ogg, as the byte comparison in the download
	 * test requires.
	 */
	private static final String TRACK = "http://localhost:8000/files/station-tone.ogg";

	@Before
	public void setUp()
	{
		ServiceRunner.install();
		// Every test runs with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Starts the service as a screen does; ServiceRunner.settle() runs it. */
	private static void start(String action, String extra, String value)
	{
		// Every start carries AUTOPLAY true, which the DOWNLOADED broadcast is checked to echo.
		Intent intent = new Intent(P + "AudioCache.action." + action)
				.setClass(RuntimeEnvironment.getApplication(), AudioCacheService.class)
				.putExtra(P + "extra." + extra, value).putExtra(P + "extra.AUTOPLAY", true);
		RuntimeEnvironment.getApplication().startService(intent);
	}

	private static Intent lastBroadcast(String action)
	{
		// Later matches overwrite earlier ones, so the newest matching broadcast wins, and null
		// means none was sent.
		Intent found = null;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ((P + "AudioCache.broadcast." + action).equals(intent.getAction()))
				found = intent;
		return found;
	}

	@Test
	public void downloadStoresTheTrackInTheCache() throws Exception
	{
		String missing = "http://localhost:8000/files/missing.ogg";
		try (StreamServer server = StreamServer.start(8000, new File("stubs/files")))
		{
			start("DOWNLOAD", "FROM_URI", TRACK);
			ServiceRunner.settle();
			// Requested while the server still runs, so the failure comes from the server lacking
			// the file, not from a closed port.
			start("DOWNLOAD", "FROM_URI", missing);
			ServiceRunner.settle();
		}
		AudioCacheService cache = ServiceRunner.service(AudioCacheService.class);
		// The cached copy must equal the served file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/files/station-tone.ogg").toPath()),
				Files.readAllBytes(new File(cache.getFilePath(TRACK)).toPath()));
		assertTrue(cache.hasCachedFile(TRACK));
		Intent downloaded = lastBroadcast("DOWNLOADED");
		assertEquals(TRACK, downloaded.getStringExtra(P + "extra.FROM_URI"));
		assertEquals(cache.getFilePath(TRACK), downloaded.getStringExtra(P + "extra.TO_PATH"));
		assertTrue(downloaded.getBooleanExtra(P + "extra.AUTOPLAY", false));
		// A file the server doesn't have ends in ERROR, which names the track.
		assertEquals(CacheState.ERROR, cache.getStatus(missing));
		assertFalse(cache.hasCachedFile(missing));
		assertEquals(missing, lastBroadcast("ERROR").getStringExtra(P + "extra.FILE"));
	}

	@Test
	public void cancelStopsARunningDownload() throws Exception
	{
		String live = "http://localhost:8000/live/radio43789";
		AudioCacheService cache = ServiceRunner.service(AudioCacheService.class);
		try (StreamServer server = StreamServer.start(8000, new File("stubs/files")))
		{
			// A live stream never ends: only CANCEL stops its download.
			start("DOWNLOAD", "FROM_URI", live);
			// Polls for up to 10 seconds, idling the main looper every 10 ms, until the status is
			// DOWNLOADING. Cancelling before that would not exercise a running download.
			for (long end = System.currentTimeMillis() + 10000; cache.getStatus(live) != CacheState.DOWNLOADING
					&& System.currentTimeMillis() < end; Thread.sleep(10))
				ShadowLooper.idleMainLooper();
			cache.cancelDownload(live);
			ServiceRunner.settle();
		}
		assertEquals(CacheState.CANCELLED, cache.getStatus(live));
		// A cancelled download leaves no partial file behind.
		assertFalse(new File(cache.getFilePath(live)).exists());
	}

	@Test
	public void deleteRemovesTheCachedFile() throws Exception
	{
		AudioCacheService cache = ServiceRunner.service(AudioCacheService.class);
		// Writes a file by hand at the path the service would generate and marks the entry
		// playable, so DELETE has a cached file to remove.
		File file = new File(cache.generateFilePath(TRACK));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		cache.setPath(TRACK, file.getPath());
		cache.setPlayable(TRACK, true);

		start("DELETE", "FROM_URI", TRACK);
		ServiceRunner.settle();

		assertFalse(file.exists());
		assertFalse(cache.hasCachedFile(TRACK));
		// After deletion the entry's status returns to READY.
		assertEquals(CacheState.READY, cache.getStatus(TRACK));
		assertEquals(TRACK, lastBroadcast("DELETED").getStringExtra(P + "extra.FROM_URI"));
	}

	@Test
	public void theMapSurvivesASaveAndALoad()
	{
		AudioCacheService cache = ServiceRunner.service(AudioCacheService.class);
		cache.setPath(TRACK, "/cache/track");
		cache.setPlayable(TRACK, true);
		cache.setStatus(TRACK, CacheState.DOWNLOADED);
		start("SAVE_CACHE", "FILENAME", "Radio43789_cache.dat");
		ServiceRunner.settle();
		assertEquals("Radio43789_cache.dat", lastBroadcast("SAVED").getStringExtra(P + "extra.FILENAME"));
		// Changed after saving, so LOAD_CACHE must restore the saved DOWNLOADED status and
		// playable flag.
		cache.setStatus(TRACK, CacheState.ERROR);
		cache.setPlayable(TRACK, false);

		start("LOAD_CACHE", "FILENAME", "Radio43789_cache.dat");
		ServiceRunner.settle();

		assertEquals("Radio43789_cache.dat", lastBroadcast("LOADED").getStringExtra(P + "extra.FILENAME"));
		assertEquals(CacheState.DOWNLOADED, cache.getStatus(TRACK));
		assertTrue(cache.hasCachedFile(TRACK));
		assertEquals("/cache/track", cache.getFilePath(TRACK));
	}
}
