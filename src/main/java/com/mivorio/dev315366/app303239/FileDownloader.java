/*
 * Streams an HTTP resource into a ".part" file beside the target and renames it on success, so the
 * target path never holds a partial download. Requests run one at a time on the IntentService
 * worker thread. A CANCEL is caught in onStartCommand on the main thread and reaches the read loop
 * through the shared volatile progress object. report sends throttled DOWNLOADING broadcasts, and
 * each download that starts ends with DOWNLOADED, CANCELLED or ERROR.
 */
package com.mivorio.dev315366.app303239;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to the file TO_PATH, one request at a time, and reports by broadcast:
 * DOWNLOADING as it reads (at most once a second), then DOWNLOADED, CANCELLED or ERROR. CANCEL
 * with the same FROM_URI stops the running download.
 */
public class FileDownloader extends IntentService
{
	/**
	 * Actions, broadcasts and extras all share this prefix; receivers listen for BROADCAST plus an
	 * event name, such as BROADCAST + "DOWNLOADED".
	 */
	private static final String PREFIX = "com.mivorio.dev315366.app303239.";
	private static final String ACTION_CANCEL = PREFIX + "FileDownloader.action.CANCEL";
	private static final String BROADCAST = PREFIX + "FileDownloader.broadcast.";
	private static final String EXTRA_FROM_URI = PREFIX + "extra.FROM_URI";
	private static final String EXTRA_TO_PATH = PREFIX + "extra.TO_PATH";

	/** The running download, set on the worker thread and cancelled from the main thread. */
	private volatile String currentUri;
	private volatile DownloadProgress progress;
	/**
	 * Time of the last DOWNLOADING broadcast; it is reset to 0 for each download, so the first
	 * report always goes out.
	 */
	private long lastReport;

	public FileDownloader()
	{
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A queued intent waits behind the running download, so CANCEL is acted on here at once.
		DownloadProgress running = progress;
		// Only a CANCEL whose FROM_URI equals the running uri sets the flag; a CANCEL naming any
		// other uri changes nothing here.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()) && running != null
				&& intent.getStringExtra(EXTRA_FROM_URI).equals(currentUri))
		{
			running.cancelled = true;
		}
		// The CANCEL intent is still queued, and onHandleIntent returns at once when it reaches
		// it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null || ACTION_CANCEL.equals(intent.getAction()))
		{
			return;
		}
		String uri = intent.getStringExtra(EXTRA_FROM_URI);
		String path = intent.getStringExtra(EXTRA_TO_PATH);
		File file = new File(path);
		// Without OVERWRITE, an existing file counts as already downloaded and is reported without
		// any network access.
		if (!intent.getBooleanExtra(PREFIX + "extra.OVERWRITE", false) && file.exists())
		{
			broadcastDownloaded(intent, uri, path);
			return;
		}
		// Bytes go to path + ".part" first; only the rename at the end makes them appear under
		// path.
		File part = new File(path + ".part");
		currentUri = uri;
		// A new progress object is made for each download, and it is set before connecting so a
		// CANCEL during the connect can already find it.
		progress = new DownloadProgress(this, path);
		lastReport = 0;
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
			connection.setRequestProperty("Accept", intent.getStringExtra(PREFIX + "extra.ACCEPT_HEADER"));
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
			}
			// String.valueOf turns a null type into "null", and the parameters after ';' are
			// dropped, so "audio/mpeg; charset=x" becomes audio/mpeg.
			String type = String.valueOf(connection.getContentType()).split(";")[0].trim();
			ArrayList<String> unacceptable = intent.getStringArrayListExtra(PREFIX + "extra.UNACCEPTABLE_MIME_TYPES");
			// Types are matched exactly against the list, and a missing list accepts every type.
			if (unacceptable != null && unacceptable.contains(type))
			{
				connection.disconnect();
				throw new IOException("Unacceptable content type " + type);
			}
			// One check before the first read, so a cancel that arrived during the connect stops
			// the download before any bytes are read.
			boolean cancelled = progress.onProgress(0);
			long total = 0;
			InputStream in = connection.getInputStream();
			try
			{
				OutputStream out = new FileOutputStream(part);
				try
				{
					byte[] buffer = new byte[8192];
					// The cancel flag is checked before every read, so a cancel takes effect
					// within one 8192-byte buffer.
					for (int n; !cancelled && (n = in.read(buffer)) != -1; )
					{
						out.write(buffer, 0, n);
						total += n;
						progress.addBytes(n);
						cancelled = progress.onProgress(total);
					}
				}
				finally
				{
					// The nested finally blocks close out and then in, whatever the loop throws.
					out.close();
				}
			}
			finally
			{
				in.close();
			}
			// A cancelled download deletes the partial file and never touches the target.
			if (cancelled)
			{
				part.delete();
				sendBroadcast(broadcast("CANCELLED", uri));
			}
			else if (part.renameTo(file))
			{
				broadcastDownloaded(intent, uri, path);
			}
			else
			{
				// renameTo reports failure by returning false, so the failure is raised here as an
				// IOException and handled by the error path.
				throw new IOException("Could not write " + path);
			}
		}
		catch (Exception e)
		{
			// Any failure, including an HTTP status or a rejected type, deletes the partial file
			// and sends ERROR with the message, or "null" when the exception has none.
			part.delete();
			Intent i = broadcast("ERROR", uri);
			i.putExtra(PREFIX + "extra.ERROR_MESSAGE", String.valueOf(e.getMessage()));
			sendBroadcast(i);
		}
		finally
		{
			// These are cleared in finally, so a CANCEL that arrives between downloads matches
			// nothing.
			progress = null;
			currentUri = null;
		}
	}

	/** Sends DOWNLOADING for the running download, at most once a second. */
	void report(String fileName, long totalBytesRead, long bytesRead)
	{
		// With lastReport at 0 the first call sends and stores its time T; a call at T+500 ms is
		// skipped and one at T+1000 ms sends.
		long now = System.currentTimeMillis();
		if (now - lastReport >= 1000)
		{
			lastReport = now;
			Intent i = broadcast("DOWNLOADING", currentUri);
			i.putExtra(EXTRA_TO_PATH, fileName);
			sendBroadcast(i);
		}
	}

	private void broadcastDownloaded(Intent request, String uri, String path)
	{
		Intent i = broadcast("DOWNLOADED", uri);
		i.putExtra(EXTRA_TO_PATH, path);
		// AUTOPLAY is copied over from the request and is false when the request lacks it.
		i.putExtra(PREFIX + "extra.AUTOPLAY", request.getBooleanExtra(PREFIX + "extra.AUTOPLAY", false));
		sendBroadcast(i);
	}

	private Intent broadcast(String name, String uri)
	{
		Intent i = new Intent(BROADCAST + name);
		// Every broadcast carries CATEGORY_DEFAULT and FROM_URI, so receivers can tell downloads
		// apart by uri.
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FROM_URI, uri);
		return i;
	}
}
