/*
 * Checks the current-index, lookup and mode rules of Playlist on Radio43810's three-track
 * playlist, which station() builds from its resource arrays. Every test starts from a new playlist
 * with no current item, sequential mode and repeat off. indexesAndLookups covers unset and
 * out-of-range indexes and finding items by content, by URI and after a parcel round trip.
 * advanceFollowsTheModes steps through manual and automatic advance, previous, each repeat mode
 * and shuffle, reading getCurrentIndex after every step.
 */
package com.mivorio.dev315366.app303239;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The index, lookup and mode rules of a station's playlist, built as the screens build it. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest
{
	/**
	 * Built anew on every call, so index and mode changes made in one test never reach another.
	 */
	private Playlist station()
	{
		return new PlaylistBuilder(RuntimeEnvironment.getApplication()).setName("Radio43810/radio_playlist_303239_315366_43810")
				.addTracks(RuntimeEnvironment.getApplication(), R.array.Radio43810_track_files, R.array.Radio43810_track_titles,
						R.array.Radio43810_track_descriptions, R.array.Radio43810_track_types)
				.setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF).build();
	}

	@Test
	public void indexesAndLookups()
	{
		Playlist playlist = station();
		// A new playlist has -1 as its current index, meaning none, and -1 itself is not accepted
		// as a current index.
		assertEquals(-1, playlist.getCurrentIndex());
		assertNull(playlist.getCurrentItem());
		assertFalse(playlist.isCurrentIndex(-1));
		// With three tracks the valid indexes are 0 to 2; setting 3 leaves the index at -1.
		playlist.setCurrentIndex(3);
		assertEquals(-1, playlist.getCurrentIndex());
		assertNull(playlist.getItem(3));

		// The item is written to a parcel and read back as a separate object, yet indexOf still
		// finds it at 2, so lookup goes by content rather than identity.
		Parcel parcel = Parcel.obtain();
		playlist.getItem(2).writeToParcel(parcel, 0);
		// Writing leaves the position at the end, so it is rewound before reading.
		parcel.setDataPosition(0);
		AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);
		assertEquals(2, playlist.indexOf(copy));
		assertEquals(PlayerType.FILE, copy.getTrackType());
		assertEquals(1, playlist.indexOfUri("station-tone.ogg"));
		// The empty item is in no playlist, and two empty items never count as the same item.
		assertEquals(-1, playlist.indexOf(AudioItem.empty()));
		assertFalse(AudioItem.isSameItem(AudioItem.empty(), AudioItem.empty()));
		// Row 0 has a shareable URI; row 1, the station-tone.ogg found above, does not.
		assertTrue(playlist.getItem(0).hasShareableUri());
		assertFalse(playlist.getItem(1).hasShareableUri());
		// A null argument gives false rather than an exception.
		assertFalse(playlist.matches(null));
	}

	@Test
	public void advanceFollowsTheModes()
	{
		Playlist playlist = station();
		// With no current track, a manual advance goes to the first track, 0.
		playlist.advance(AdvanceMode.MANUAL);
		assertEquals(0, playlist.getCurrentIndex());
		// previous from 0 wraps to the last index, 2, and a manual advance from 2 wraps back to 0,
		// even though repeat is off.
		playlist.previous();
		assertEquals(2, playlist.getCurrentIndex());
		playlist.advance(AdvanceMode.MANUAL);
		assertEquals(0, playlist.getCurrentIndex());

		playlist.setCurrentIndex(2);
		// Automatic advance follows the repeat mode: ONE_TRACK stays on 2, ALL_TRACKS wraps 2 to
		// 0, and OFF past the end leaves no current track (-1).
		playlist.setRepeatMode(RepeatMode.ONE_TRACK);
		playlist.advance(AdvanceMode.AUTOMATIC);
		assertEquals(2, playlist.getCurrentIndex());
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		playlist.advance(AdvanceMode.AUTOMATIC);
		assertEquals(0, playlist.getCurrentIndex());
		playlist.setCurrentIndex(2);
		playlist.setRepeatMode(RepeatMode.OFF);
		playlist.advance(AdvanceMode.AUTOMATIC);
		assertEquals(-1, playlist.getCurrentIndex());

		// In shuffle mode every manual advance, starting here from 1, lands on a valid index
		// different from the one before; ten rounds give a repeat of the same index room to show.
		playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
		playlist.setCurrentIndex(1);
		for (int i = 0; i < 10; i++)
		{
			int before = playlist.getCurrentIndex();
			playlist.advance(AdvanceMode.MANUAL);
			assertNotEquals(before, playlist.getCurrentIndex());
			assertTrue(playlist.isValidIndex(playlist.getCurrentIndex()));
		}
	}
}
