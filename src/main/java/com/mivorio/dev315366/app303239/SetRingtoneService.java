/*
 * onHandleIntent runs on the IntentService worker thread, one intent at a time. It reads the item,
 * folder and sound type from extras, and copyToMediaStore makes the MediaStore entry. The entry is
 * set as default through RingtoneManager, and exactly one broadcast is sent. copy moves the bytes
 * and closes the output stream, while copyToMediaStore closes the input.
 */
package com.mivorio.dev315366.app303239;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a playlist item as the ringtone, notification or alarm sound: copies its audio (an asset
 * under the playlist's folder, or the file at its URL) to the shared folder for that sound type,
 * registers the copy with MediaStore, makes it the default for the type and broadcasts
 * RINGTONE_SET, or ERROR with the failure's message.
 */
@SuppressWarnings("deprecation")
public class SetRingtoneService extends IntentService
{
	static final String PREFIX = "com.mivorio.dev315366.app303239.SetRingtoneService.";
	static final String AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
	static final String AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
	static final String RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
	static final String RINGTONE_SET = PREFIX + "RINGTONE_SET";
	static final String ERROR = PREFIX + "ERROR";
	static final String ERROR_MESSAGE = PREFIX + "ERROR_MESSAGE";

	public SetRingtoneService()
	{
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A missing type extra means TYPE_RINGTONE.
		int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		Intent result = new Intent(RINGTONE_SET);
		// On failure only the action changes, so the same intent, category included, carries the
		// error.
		result.addCategory(Intent.CATEGORY_DEFAULT);
		try
		{
			// Any Exception, such as a missing item or asset, becomes ERROR; getMessage may be
			// null.
			Uri sound = copyToMediaStore((AudioItem)intent.getParcelableExtra(AUDIO_ITEM), intent.getStringExtra(AUDIO_FOLDER), type);
			RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
		}
		catch (Exception e)
		{
			result.setAction(ERROR);
			result.putExtra(ERROR_MESSAGE, e.getMessage());
		}
		sendBroadcast(result);
	}

	/**
	 * Before Android 10 the copy is written as a file and then registered under its path; from 10
	 * on MediaStore makes the entry under the folder and the copy is written into it.
	 */
	private Uri copyToMediaStore(AudioItem audioItem, String folder, int type) throws IOException
	{
		String fileName = audioItem.getUri();
		// An asset name is relative to the folder: song.mp3 with folder sounds opens the asset
		// path sounds/song.mp3. A null or empty folder, or a URL item, leaves the name whole.
		if (audioItem.isAsset() && (folder != null) && !"".equals(folder))
			fileName = folder + '/' + fileName;
		// The last path segment names both the entry and the file, for example song.mp3.
		String name = Uri.parse(fileName).getLastPathSegment();
		String directory = Environment.DIRECTORY_RINGTONES;
		String column = MediaStore.Audio.AudioColumns.IS_RINGTONE;
		// Any other type keeps the ringtones folder and IS_RINGTONE.
		if (type == RingtoneManager.TYPE_NOTIFICATION)
		{
			directory = Environment.DIRECTORY_NOTIFICATIONS;
			column = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
		}
		else if (type == RingtoneManager.TYPE_ALARM)
		{
			directory = Environment.DIRECTORY_ALARMS;
			column = MediaStore.Audio.AudioColumns.IS_ALARM;
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, audioItem.getTitle());
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		// The MIME type comes from the name's extension; an unknown extension gives null.
		values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
		values.put(column, true);
		ContentResolver resolver = getContentResolver();
		// Opened before the branch so that the finally below closes it on both paths.
		InputStream in = audioItem.isAsset() ? getAssets().open(fileName) : new URL(fileName).openStream();
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			{
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
				Uri sound = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				copy(in, resolver.openOutputStream(sound));
				return sound;
			}
			File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
			file.getParentFile().mkdirs();
			// FileOutputStream replaces any file of the same name already there.
			copy(in, new FileOutputStream(file));
			// A copy set before has the same path: its entry makes way for the new one.
			Uri table = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
			resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			return resolver.insert(table, values);
		}
		finally
		{
			in.close();
		}
	}

	/** Copies in to out, and closes out. */
	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		try
		{
			byte[] buffer = new byte[8192];
			int count;
			// read returns 0 only for a zero-length buffer, so the loop ends at end of stream,
			// where read gives -1.
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
		}
		finally
		{
			out.close();
		}
	}
}
