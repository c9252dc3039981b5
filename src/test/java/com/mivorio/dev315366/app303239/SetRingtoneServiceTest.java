/*
 * Starts SetRingtoneService with an AudioItem, Radio43789's asset folder and a ringtone type, and
 * takes the newest broadcast as its answer. The first test gives the shadow content resolver an
 * output stream for each MediaStore entry the service will insert, so the copied bytes can be
 * compared with the asset and each type's new default and IS_ flag checked. The second test uses
 * an asset that does not exist and checks the error broadcast and the untouched default. Each test
 * calls ServiceRunner.install before starting the service.
 */
package com.mivorio.dev315366.app303239;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SetRingtoneService started as the screens start it, with Radio43789's bundled tone for each sound
 * type, and with an item whose audio is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest
{
	/**
	 * Folder that an item's asset URI is relative to, as in getFolder() + "/" + uri in
	 * PlaylistManagerTest.
	 */
	private static final String FOLDER = "Radio43789/radio_playlist_303239_315366_43789";
	private final Application app = RuntimeEnvironment.getApplication();

	private Intent setSound(AudioItem item, int type)
	{
		// The explicit class gives the intent the component that ServiceRunner needs in order to
		// deliver it.
		Intent intent = new Intent(app, SetRingtoneService.class);
		intent.putExtra(SetRingtoneService.AUDIO_ITEM, item);
		intent.putExtra(SetRingtoneService.AUDIO_FOLDER, FOLDER);
		intent.putExtra(SetRingtoneService.RINGTONE_TYPE, type);
		app.startService(intent);
		ServiceRunner.settle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The newest broadcast is the answer: RINGTONE_SET or ERROR.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void eachTypeGetsTheCopyAsItsDefault() throws Exception
	{
		ServiceRunner.install();
		// The expected bytes, read straight from the bundled asset.
		byte[] tone = app.getAssets().open(FOLDER + "/station-tone.ogg").readAllBytes();
		ShadowContentResolver resolver = shadowOf(app.getContentResolver());
		// types and columns are parallel arrays: the insert for types[i] has to set columns[i].
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		String[] columns = { MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_ALARM };
		for (int i = 0; i < types.length; i++)
		{
			// Robolectric numbers its MediaStore entries from 1 and gives them no storage of their own.
			Uri entry = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, i + 1);
			ByteArrayOutputStream copy = new ByteArrayOutputStream();
			// Registered before the service runs, so its write to this entry lands in copy.
			resolver.registerOutputStream(entry, copy);
			Intent result = setSound(new AudioItem("station-tone.ogg", "Station Tone", null, PlayerType.ASSET), types[i]);
			assertEquals(SetRingtoneService.RINGTONE_SET, result.getAction());
			// The inserted entry becomes the default for this type.
			assertEquals(entry, RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
			assertArrayEquals(tone, copy.toByteArray());
			// One insert per loop turn, so the i-th insert is this type's, and it carries true in
			// the matching column.
			assertTrue(resolver.getInsertStatements().get(i).getContentValues().getAsBoolean(columns[i]));
		}
	}

	@Test
	public void anUnreadableItemSendsErrorAndKeepsTheDefault()
	{
		ServiceRunner.install();
		Intent result = setSound(new AudioItem("missing.ogg", "Missing", null, PlayerType.ASSET), RingtoneManager.TYPE_ALARM);
		assertEquals(SetRingtoneService.ERROR, result.getAction());
		// The error message names the file that could not be read.
		assertTrue(result.getStringExtra(SetRingtoneService.ERROR_MESSAGE).contains("missing.ogg"));
		// No alarm default was ever set, and the failed copy leaves it null.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
	}
}
