/*
 * Drives RemoteInfoTask, AssetInfoTask and TrackInfoLoader, pointing every callback at deliver,
 * which stores the value and whether it arrived on the main looper. The shared assertTags checks
 * the delivered TrackMetadata against the values that tag registered. The retriever-based tests
 * get those values from Robolectric's shadow retriever, keyed by DataSource, so each test must
 * register its tags or exception before the task runs. The remaining tests feed
 * RemoteInfoTask.parse raw status pages and check how failures are handed over.
 */
package com.mivorio.dev315366.app303239;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.StringReader;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import stubs.StreamServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The three track-info loaders, each through its callback, and the status page's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest
{
	private static final File TONE = new File("stubs/files/station-tone.ogg");

	/**
	 * JUnit 4 builds a new instance for each test method, so result and onMainThread start fresh
	 * in every test.
	 */
	private final AtomicReference<Object> result = new AtomicReference<>();
	private boolean onMainThread;

	@Before
	public void setUp()
	{
		ServiceRunner.install();
	}

	/**
	 * Each call site casts this method reference to the callback type the task's constructor
	 * takes, so one method serves every loader.
	 */
	private void deliver(Object value)
	{
		onMainThread = Looper.myLooper() == Looper.getMainLooper();
		result.set(value);
	}

	/**
	 * Registers the values for exactly this DataSource, so a shadow retriever reads them back only
	 * when it is given an equal source.
	 */
	private static void tag(DataSource source)
	{
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Stand-in Artist");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Stand-in Album");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");
	}

	private void assertTags()
	{
		TrackMetadata tags = (TrackMetadata) result.get();
		assertEquals("Stand-in Artist", tags.getArtist());
		assertEquals("Stand-in Album", tags.getAlbum());
		assertEquals("2013", tags.getYear());
		assertEquals(true, onMainThread);
	}

	@Test
	public void remoteInfoTaskReadsTheStationStatus() throws Exception
	{
		try (StreamServer server = StreamServer.start(0, new File("stubs/files")))
		{
			new RemoteInfoTask(this::deliver).execute("http://localhost:" + server.getPort() + "/live/radio43789");
			ServiceRunner.settle();
		}
		ShoutcastMetadata status = (ShoutcastMetadata) result.get();
		// The server reports status 1 whenever its folder has a file on air and 0 when it has
		// none.
		assertEquals(1, status.getStatus());
		assertEquals(StreamServer.MAX_LISTENERS, status.getMaxListeners());
		assertEquals(StreamServer.BITRATE, status.getBitrate());
		// The server was just started, so (now - startedAt) / 30000 is 0 and the first file by
		// sorted name is on air. This expects that file to be station-tone.ogg, whose title is its
		// name without ".ogg".
		assertEquals("station-tone", status.getSongTitle());
		assertEquals(true, onMainThread);
	}

	@Test
	public void assetInfoTaskReadsTheTagsOfAnAsset() throws Exception
	{
		// Robolectric can't close a real descriptor on this JDK: the test's own notes the close.
		boolean[] closed = new boolean[1];
		AssetFileDescriptor asset = new AssetFileDescriptor(
				ParcelFileDescriptor.open(TONE, ParcelFileDescriptor.MODE_READ_ONLY), 0, TONE.length())
		{
			@Override
			public void close()
			{
				closed[0] = true;
			}
		};
		// Keyed on the asset's own descriptor with offset 0 and the full file length, so the tags
		// are found only if the retriever is handed that same range.
		tag(DataSource.toDataSource(asset.getFileDescriptor(), 0, TONE.length()));
		new AssetInfoTask((DetailsCallback) this::deliver).execute(asset);
		ServiceRunner.settle();
		assertTags();
		// The overridden close only sets this flag, so true shows the task closed the asset once
		// it was done with it.
		assertEquals(true, closed[0]);
	}

	@Test
	public void trackInfoLoaderReadsTheTagsOfAUri()
	{
		// The shadow retriever answers from what was registered for this exact string, so nothing
		// needs to listen on port 8000.
		String uri = "http://localhost:8000/files/station-tone.ogg";
		tag(DataSource.toDataSource(uri));
		new TrackInfoLoader((MediaMetadataCallback) this::deliver).execute(uri);
		ServiceRunner.settle();
		assertTags();
	}

	@Test
	public void statusPageRules() throws Exception
	{
		// The first six comma-separated fields are current, status, peak, max, unique and bitrate
		// (3, 1, 5, 32, 2, 128 here). Everything after the sixth comma, commas included, is the
		// title. Named entities &amp;, &quot; and &#39; and the hex reference &#x263A; are
		// decoded, while an unknown entity and a bare & stay as they are.
		ShoutcastMetadata status = RemoteInfoTask.parse(new StringReader(
				"<html><body>3,1,5,32,2,128,Tom &amp; Jerry, &quot;Live&quot; &#39;97 &#x263A; &bogus; & more</body></html>\n"));
		assertEquals(3, status.getCurrentListeners());
		assertEquals(5, status.getPeakListeners());
		assertEquals(2, status.getUniqueListeners());
		assertEquals("Tom & Jerry, \"Live\" '97 \u263a &bogus; & more", status.getSongTitle());
		// An empty seventh field still parses, giving an empty title rather than the empty
		// instance.
		assertEquals("", RemoteInfoTask.parse(new StringReader("<body>0,0,0,32,0,128,</body>")).getSongTitle());
		// Fewer than seven fields, or a non-numeric count, gives the shared empty() instance
		// itself, which assertSame checks by identity.
		assertSame(ShoutcastMetadata.empty(), RemoteInfoTask.parse(new StringReader("<body>1,1,1</body>")));
		assertSame(ShoutcastMetadata.empty(), RemoteInfoTask.parse(new StringReader("<body>1,x,1,32,1,128,Song</body>")));
	}

	@Test
	public void failuresHandOverEmptyOrNull() throws Exception
	{
		// Binding to port 0 and closing at once leaves a port that nothing listens on, so
		// connecting to it fails.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0))
		{
			closedPort = socket.getLocalPort();
		}
		new RemoteInfoTask(this::deliver).execute("http://localhost:" + closedPort + "/live/radio43789");
		ServiceRunner.settle();
		assertSame(ShoutcastMetadata.empty(), result.get());

		String missing = "http://localhost:" + closedPort + "/files/missing.ogg";
		// Makes the shadow retriever throw for this source, and TrackInfoLoader is expected to
		// deliver null.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(missing), new IllegalArgumentException());
		// The first half left the empty status in result, so this marker makes a null result prove
		// the callback ran with null.
		result.set("unset");
		new TrackInfoLoader((MediaMetadataCallback) this::deliver).execute(missing);
		ServiceRunner.settle();
		assertNull(result.get());
	}
}
