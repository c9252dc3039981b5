/*
 * Robolectric tests of AudioService and of SoundboardService. Before each test, a receiver records
 * every state, position, now-playing, track and error broadcast as "ACTION value". AudioService is
 * then bound with the START action and player type 3, and the binder hands back the instance.
 * Playback is driven the way a screen does it: setPlaylist, refresh and autoplay off, followed by
 * start intents sent through send(). Each intent is settled by ServiceRunner, so broadcasts and
 * state can be asserted right after.
 */
package com.mivorio.dev315366.app303239;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StreamServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AudioService as the screens use it: bound with START, handed a playlist, sent its actions; and SoundboardService. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest
{
	private static final String BROADCAST = "com.mivorio.dev315366.app303239.broadcast.";
	private static final String EXTRA = "com.mivorio.dev315366.app303239.extra.";
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Broadcasts in arrival order: the action without its prefix, a space, then the joined extras.
	 */
	private final List<String> heard = new ArrayList<>();
	private AudioService service;

	@Before
	public void bindAsAScreen()
	{
		ServiceRunner.install();
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { "STATE_CHANGED", "POSITION_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "TRACK_CHANGED", "ERROR" })
			filter.addAction(BROADCAST + action);
		app.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// The four extras are concatenated, and missing strings print as "null" and a
				// missing seek position as -1, both stripped next. For example, a broadcast with
				// only a state gives "STATE_CHANGED Playing".
				String value = intent.getStringExtra(EXTRA + "STATE") + intent.getStringExtra(EXTRA + "NOW_PLAYING_TEXT")
						+ intent.getStringExtra(EXTRA + "ERROR_MESSAGE") + intent.getIntExtra(EXTRA + "SEEK_POSITION", -1);
				heard.add(intent.getAction().substring(BROADCAST.length()) + " " + value.replace("null", "").replace("-1", ""));
			}
		}, filter);
		Intent bind = new Intent("com.mivorio.dev315366.app303239.audio.action.START", null, app, AudioService.class);
		app.bindService(bind.putExtra(AudioService.EXTRA_PLAYER_TYPE, 3), new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				// The test reaches the service instance through the ServiceBinder it returns.
				service = (AudioService) ((ServiceBinder) binder).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
			}
		}, Context.BIND_AUTO_CREATE);
		// Lets the bind finish, so service is set before any test body uses it.
		ServiceRunner.settle();
	}

	private static Playlist playlist(String[] files, String[] titles, String[] types)
	{
		// Given tracks under Radio43810's playlist name, with descriptions left null.
		return new PlaylistBuilder("Radio43810/radio_playlist_303239_315366_43810", "Radio 43810")
				.addTracks(files, titles, new String[files.length], types).build();
	}

	private static Playlist station()
	{
		// Radio43810's own playlist built from its resource arrays and owned by the Radio43810
		// screen, which the notification's content intent is checked to open.
		return new PlaylistBuilder(RuntimeEnvironment.getApplication()).setName("Radio43810/radio_playlist_303239_315366_43810")
				.setOwner("com.mivorio.dev315366.app303239.Radio43810").addTracks(RuntimeEnvironment.getApplication(), R.array.Radio43810_track_files,
						R.array.Radio43810_track_titles, R.array.Radio43810_track_descriptions, R.array.Radio43810_track_types).build();
	}

	/** What a screen's playTrack does. */
	private void play(Playlist playlist, int index)
	{
		service.setPlaylist(playlist);
		service.refresh();
		service.setAutoPlay(false);
		// EXTRA_TRACK_INDEX selects the track within the playlist just set.
		send(new Intent(service.getPlayAction()).putExtra(AudioService.EXTRA_TRACK_INDEX, index));
	}

	private void send(Intent intent)
	{
		app.startService(intent.setClass(app, service.getClass()));
		ServiceRunner.settle();
	}

	private static String notificationText(Service service)
	{
		return shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT);
	}

	private void complete()
	{
		// Fires the player's completion listener as if the track had reached its end.
		shadowOf(service.player.mediaPlayer).invokeCompletionListener();
		ServiceRunner.settle();
	}

	@Test
	public void playsAStationsBundledTrack()
	{
		Playlist station = station();
		play(station, 1);
		// Exact order: Preparing, the track change, the title as now-playing text, then Playing.
		assertEquals(Arrays.asList("STATE_CHANGED Preparing", "TRACK_CHANGED ", "NOW_PLAYING_TEXT_CHANGED Station Tone",
				"STATE_CHANGED Playing"), heard);
		assertEquals(PlaybackState.Playing, station.getPlayerState());
		assertEquals("Station Tone", notificationText(service));
		assertEquals("com.mivorio.dev315366.app303239.Radio43810", shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent)
				.getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void liveStreamShowsItsIcyTitle() throws Exception
	{
		try (StreamServer server = StreamServer.start(0, new File("stubs/files")))
		{
			// The URL is built from getPort(), so it follows whichever port the server took.
			play(playlist(new String[] { "http://localhost:" + server.getPort() + "/live/radio43810" },
					new String[] { "Radio 43810 Live" }, new String[] { "STREAM" }), 0);
		}
		// The now-playing text comes from the stream's ICY title, not from the item title "Radio
		// 43810 Live". The message lists every broadcast heard if this fails.
		assertTrue(heard.toString(), heard.contains("NOW_PLAYING_TEXT_CHANGED station-tone"));
		assertEquals("station-tone", service.getNowPlayingText());
		assertEquals("station-tone", notificationText(service));
		assertTrue(service.isStreaming());
	}

	@Test
	public void trackEndsAndSkipsFollowTheModes()
	{
		Playlist station = station();
		play(station, 2);
		// ONE_TRACK replays index 2 on completion. ALL_TRACKS then wraps 2 to 0, previous from 0
		// wraps to 2, and next from 2 returns to 0.
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		complete();
		assertEquals(2, station.getCurrentIndex());
		assertTrue(service.isPlaying());
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		complete();
		assertEquals(0, station.getCurrentIndex());
		send(new Intent(service.getPreviousAction()));
		assertEquals(2, station.getCurrentIndex());
		send(new Intent(service.getNextAction()));
		assertEquals(0, station.getCurrentIndex());
		assertTrue(service.isPlaying());

		play(station, 2);
		// With repeat OFF, the end of the last track sets the index to -1 and leaves the service
		// stopped rather than idle.
		service.setRepeatMode(RepeatMode.OFF);
		complete();
		assertEquals(-1, station.getCurrentIndex());
		assertTrue(service.isStopped() && !service.isIdle());
	}

	@Test
	public void pauseAndStopFromEachState()
	{
		// A pause before any playlist is set leaves the service idle.
		send(new Intent(service.getPauseAction()));
		assertTrue(service.isIdle());

		Playlist station = station();
		service.setPlaylist(station);
		// Called directly rather than by intent, so the pause below arrives while the state is
		// still Preparing.
		service.startPlayback(new Intent().putExtra(AudioService.EXTRA_TRACK_INDEX, 1));
		assertEquals(PlaybackState.Preparing, service.getState());
		service.onStartCommand(new Intent(service.getPauseAction()), 0, 0);
		ServiceRunner.settle();
		assertTrue(service.isPaused());
		send(new Intent(service.getPlayAction()).putExtra(AudioService.EXTRA_TRACK_INDEX, 1));
		assertTrue(service.isPlaying());

		send(new Intent(service.getPauseAction()));
		assertTrue(service.isPaused() && service.hasCurrentTrack());
		// A paused track keeps position 0. Stopping drops the track and reports -1, yet
		// getCurrentItem still gives the last item.
		assertEquals(0, service.getPosition());
		send(new Intent(service.getStopAction()));
		assertTrue(service.isStopped() && !service.hasCurrentTrack());
		assertEquals(-1, service.getPosition());
		assertEquals("Station Tone", service.getCurrentItem().getTitle());
		send(new Intent(service.getStopAction()));
		assertTrue(service.isStopped());
	}

	@Test
	public void unplayableTrackStopsWithAnError()
	{
		// An ASSET that does not exist: preparing fails, the state drops to Stopped, and the error
		// message names the title.
		play(playlist(new String[] { "missing.ogg" }, new String[] { "Missing" }, new String[] { "ASSET" }), 0);
		assertEquals(Arrays.asList("STATE_CHANGED Preparing", "TRACK_CHANGED ", "NOW_PLAYING_TEXT_CHANGED Missing",
				"STATE_CHANGED Stopped", "ERROR Unable to play Missing"), heard);
	}

	@Test
	public void soundboardRestartsItsSoundAndStopsAtItsEnd()
	{
		SoundboardService soundboard = ServiceRunner.service(SoundboardService.class);
		soundboard.setPlaylist(station());
		Intent play = new Intent(soundboard.getPlayAction(), null, app, SoundboardService.class).putExtra(AudioService.EXTRA_TRACK_INDEX, 1);
		app.startService(play);
		ServiceRunner.settle();
		assertEquals("Station Tone (playing)", notificationText(soundboard));
		// Advancing the main looper two seconds moves the position to 2, so the second start of
		// the same index is seen to reset it to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2, soundboard.getPosition());
		app.startService(play);
		ServiceRunner.settle();
		assertEquals(0, soundboard.getPosition());
		assertTrue(soundboard.isPlaying());

		// Completion stops the soundboard without advancing, so the index stays 1.
		shadowOf(soundboard.player.mediaPlayer).invokeCompletionListener();
		assertTrue(soundboard.isStopped());
		assertEquals(1, soundboard.getPlaylist().getCurrentIndex());
	}

	@Test
	public void soundboardResumesAPausedUrlSound()
	{
		SoundboardService soundboard = ServiceRunner.service(SoundboardService.class);
		String sound = "http://localhost:8000/files/station-tone.ogg";
		// URL starts the sound from the intent's data, PAUSE_IF_PLAYING pauses it and
		// PLAY_IF_PAUSED resumes it. After each step, paused must be true only for the PAUSE
		// action.
		for (String action : new String[] { "URL", "PAUSE_IF_PLAYING", "PLAY_IF_PAUSED" })
		{
			app.startService(new Intent("com.mivorio.dev315366.app303239.soundboard.action." + action, Uri.parse(sound), app, SoundboardService.class));
			ServiceRunner.settle();
			assertEquals(action, action.startsWith("PAUSE"), soundboard.isPaused());
		}
		assertTrue(soundboard.isPlaying());
		// The current item is the URL sound, not a playlist track.
		assertEquals(sound, soundboard.getCurrentItem().getUri());
	}
}
