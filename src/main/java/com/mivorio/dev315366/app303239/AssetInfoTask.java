/*
 * An asynchronous task that takes one AssetFileDescriptor, points a MediaMetadataRetriever at the
 * asset's byte range and builds a TrackMetadata in the background. onPostExecute passes that
 * result, or null on failure, to a MediaMetadataCallback. The DetailsCallback constructor wraps
 * its listener in such a callback, so both kinds of listener get the same call.
 */
package com.mivorio.dev315366.app303239;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a bundled asset, opened by the screen, and hands them to the callback on the
 * main thread: null when they can't be read. Closes the asset's descriptor.
 */
final class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor, TrackMetadata>
{
	private final MediaMetadataCallback callback;

	AssetInfoTask(MediaMetadataCallback callback)
	{
		this.callback = callback;
	}

	AssetInfoTask(final DetailsCallback callback)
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
	protected TrackMetadata doInBackground(AssetFileDescriptor... assets)
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			// Only the first descriptor is read. The start offset and length select the asset
			// within the file the descriptor covers, which may be larger than the asset.
			retriever.setDataSource(assets[0].getFileDescriptor(), assets[0].getStartOffset(), assets[0].getLength());
			return new TrackMetadata(retriever);
		}
		catch (RuntimeException e)
		{
			// Not a track that the retriever can read.
			return null;
		}
		finally
		{
			try
			{
				retriever.release();
				assets[0].close();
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
