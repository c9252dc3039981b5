/*
 * Starts a loopback StreamServer over a temp folder that holds one copy of the tone file, runs
 * StreamTitleTask against the server's live path, and checks that the callback got the song title
 * and the server's icy-name. ServiceRunner.settle is called inside the try, so it runs before the
 * server is closed.
 */
package com.mivorio.dev315366.app303239;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubs.StreamServer;

import static org.junit.Assert.assertArrayEquals;

/**
 * StreamTitleTask reads the song title and station name from a live stream's ICY metadata.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamTitleTaskTest
{
	@Test
	public void readsTheTitleOfTheLiveStream() throws Exception
	{
		ServiceRunner.install();
		// "StreamTitle='Station Tone 2013';" fills its metadata block to the last byte.
		File folder = Files.createTempDirectory("live").toFile();
		// The server's StreamTitle is the on-air file's name up to its last dot, so this file name
		// sets the expected title.
		File track = new File(folder, "Station Tone 2013.ogg");
		folder.deleteOnExit();
		track.deleteOnExit();
		Files.copy(new File("stubs/files/station-tone.ogg").toPath(), track.toPath());
		String[] heard = new String[2];
		// Port 0 asks for any free port, which getPort then reads back.
		try (StreamServer server = StreamServer.start(0, folder))
		{
			new StreamTitleTask((title, stationName) -> {
				heard[0] = title;
				heard[1] = stationName;
			}, 10000).execute(new String[] { "http://localhost:" + server.getPort() + "/live/radio43789" });
			ServiceRunner.settle();
		}
		assertArrayEquals(new String[] { "Station Tone 2013", StreamServer.NAME }, heard);
	}
}
