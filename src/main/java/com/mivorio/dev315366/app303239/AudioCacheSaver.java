/*
 * An IntentService that flattens the AUDIO_CACHE map of a request into a Parcel on its worker
 * thread and writes the marshalled bytes over the named private file. Whatever happens, the Parcel
 * is recycled and one broadcast in the default category goes out carrying the file name.
 * AudioCacheLoader can then read the same file back.
 */
package com.mivorio.dev315366.app303239;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.OutputStream;

/**
 * Writes the cache map AUDIO_CACHE to the app's file FILENAME, then sends SAVED, or ERROR when it
 * can't be written.
 */
public class AudioCacheSaver extends IntentService
{
	private static final String PREFIX = "com.mivorio.dev315366.app303239.";

	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String fileName = intent.getStringExtra(PREFIX + "extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra(PREFIX + "extra.AUDIO_CACHE");
		Intent result = new Intent(PREFIX + "AudioCacheSaver.broadcast.SAVED");
		Parcel parcel = Parcel.obtain();
		try
		{
			OutputStream out = openFileOutput(fileName, MODE_PRIVATE);
			try
			{
				cache.writeToParcel(parcel, 0);
				out.write(parcel.marshall());
			}
			finally
			{
				out.close();
			}
		}
		catch (Exception e)
		{
			result.setAction(PREFIX + "AudioCacheSaver.broadcast.ERROR");
		}
		parcel.recycle();
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(PREFIX + "extra.FILENAME", fileName);
		sendBroadcast(result);
	}
}
