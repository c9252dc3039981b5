/*
 * doInBackground builds the status URL from the stream URL's scheme, host and port, fetches it
 * with 15-second timeouts and passes the page to parse. onPostExecute hands the result to the
 * callback on the main thread. Any IOException, including a malformed stream URL, yields the empty
 * sentinel.
 */
package com.mivorio.dev315366.app303239;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads a live stream's station status from the status page scheme://host:port/7.html of its
 * Shoutcast v1 server and hands it to the callback on the main thread: ShoutcastMetadata.empty()
 * when the page can't be had or read.
 */
final class RemoteInfoTask extends TrackInfoTask<String, ShoutcastMetadata>
{
	/** The cache tasks wait behind this one on AsyncTask's serial executor. */
	private static final int TIMEOUT_MILLIS = 15000;

	private final MetadataCallback callback;

	RemoteInfoTask(MetadataCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected ShoutcastMetadata doInBackground(String... streamUris)
	{
		try
		{
			URL stream = new URL(streamUris[0]);
			// The stream's path and query are dropped. A URL without a port gives getPort -1, and
			// the new URL then uses the scheme's default port.
			URLConnection con = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html")
					.openConnection();
			con.setConnectTimeout(TIMEOUT_MILLIS);
			con.setReadTimeout(TIMEOUT_MILLIS);
			// A Shoutcast v1 server gives the status page to browsers only, the stream to others.
			con.setRequestProperty("User-Agent", "Mozilla/5.0");
			// The page is decoded as UTF-8, whatever charset the server declares.
			Reader page = new InputStreamReader(con.getInputStream(), "UTF-8");
			try
			{
				return parse(page);
			}
			finally
			{
				// Also closes the connection's stream, even when parse throws.
				page.close();
			}
		}
		catch (IOException e)
		{
			return ShoutcastMetadata.empty();
		}
	}

	@Override
	protected void onPostExecute(ShoutcastMetadata metadata)
	{
		callback.onMetadataLoaded(metadata);
	}

	/**
	 * The page's one line, in HTML:
	 * CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE. The
	 * song title may hold commas, and its HTML entities are decoded once it is split off. A line
	 * with fewer fields or a field that is not a number gives ShoutcastMetadata.empty().
	 */
	static ShoutcastMetadata parse(Reader page) throws IOException
	{
		StringBuilder html = new StringBuilder();
		char[] chars = new char[1024];
		for (int count; (count = page.read(chars)) != -1; )
			html.append(chars, 0, count);

		// Tags are stripped first, then a split limited to 7 keeps commas in the title. For
		// example, <body>5,1,9,100,7,128,Song, Part 2</body> gives six numbers and the title Song,
		// Part 2.
		String[] fields = html.toString().replaceAll("<[^>]*>", "").trim().split(",", 7);
		if (fields.length < 7)
			return ShoutcastMetadata.empty();
		int[] numbers = new int[6];
		try
		{
			// Fields are trimmed, so spaces around numbers pass. An empty field, a value like 12.5
			// or one too large for int throws and yields the sentinel.
			for (int i = 0; i < numbers.length; i++)
				numbers[i] = Integer.parseInt(fields[i].trim());
		}
		catch (NumberFormatException e)
		{
			return ShoutcastMetadata.empty();
		}

		StringBuilder songTitle = new StringBuilder();
		Reader title = new EntityReader(new StringReader(fields[6]));
		for (int c; (c = title.read()) != -1; )
			songTitle.append((char) c);
		return new ShoutcastMetadata(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4], numbers[5],
				songTitle.toString());
	}
}
