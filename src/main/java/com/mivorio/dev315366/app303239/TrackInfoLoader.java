/*
 * Opens one URI, only uris[0], with a MediaMetadataRetriever off the main thread. A
 * RuntimeException from opening or reading yields null instead of failing the task. The second
 * constructor wraps a DetailsCallback in the MediaMetadataCallback this class calls, so callers of
 * either callback kind can use it.
 */
package com.mivorio.dev315366.app303239;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track by its URI, a remote file's included, and hands them to the callback
 * on the main thread: null when they can't be read.
 */
final class TrackInfoLoader extends TrackInfoTask<String, TrackMetadata>
{
	private final MediaMetadataCallback callback;

	TrackInfoLoader(MediaMetadataCallback callback)
	{
		this.callback = callback;
	}

	TrackInfoLoader(final DetailsCallback callback)
	{
		this(new MediaMetadataCallback()
		{
			@Override
			public void onMetadata(TrackMetadata metadata)
			{
				callback.onDetailsLoaded(metadata);
			}
		});
	}

	@Override
	protected TrackMetadata doInBackground(String... uris)
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			// The form with headers also takes http(s) URLs.
			retriever.setDataSource(uris[0], new HashMap<String, String>());
			return new TrackMetadata(retriever);
		}
		catch (RuntimeException e)
		{
			// No track there that the retriever can read.
			return null;
		}
		finally
		{
			try
			{
				// Runs after both the normal return and the null result, so the retriever is
				// released on every path.
				retriever.release();
			}
			catch (IOException e)
			{
				// Nothing is left to free.
			}
		}
	}

	@Override
	protected void onPostExecute(TrackMetadata metadata)
	{
		callback.onMetadata(metadata);
	}
}
