/*
 * An IntentService that reads the whole private file named in the FILENAME extra into memory on
 * its worker thread. It unmarshalls the bytes into a Parcel and rebuilds an AudioCacheMap with its
 * CREATOR. Every request ends in exactly one broadcast, LOADED or ERROR, in the default category
 * and carrying the file name back, so a receiver can tell which cache file the answer is for.
 */
package com.mivorio.dev315366.app303239;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Reads the cache map that AudioCacheSaver wrote to the app's file FILENAME and sends it back in
 * LOADED; a file not written yet gives an empty map. A file that can't be read ends in ERROR.
 */
public class AudioCacheLoader extends IntentService
{
	private static final String PREFIX = "com.mivorio.dev315366.app303239.";

	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String fileName = intent.getStringExtra(PREFIX + "extra.FILENAME");
		Intent result = new Intent(PREFIX + "AudioCacheLoader.broadcast.LOADED");
		try
		{
			InputStream in = openFileInput(fileName);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try
			{
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; )
				{
					bytes.write(buffer, 0, n);
				}
			}
			finally
			{
				in.close();
			}
			Parcel parcel = Parcel.obtain();
			parcel.unmarshall(bytes.toByteArray(), 0, bytes.size());
			// unmarshall leaves the read position at the end of the data. Without this rewind, the
			// CREATOR would start reading past the bytes just loaded.
			parcel.setDataPosition(0);
			result.putExtra(PREFIX + "extra.AUDIO_CACHE", AudioCacheMap.CREATOR.createFromParcel(parcel));
			parcel.recycle();
		}
		catch (FileNotFoundException e)
		{
			result.putExtra(PREFIX + "extra.AUDIO_CACHE", new AudioCacheMap());
		}
		catch (Exception e)
		{
			result.setAction(PREFIX + "AudioCacheLoader.broadcast.ERROR");
		}
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(PREFIX + "extra.FILENAME", fileName);
		sendBroadcast(result);
	}
}
