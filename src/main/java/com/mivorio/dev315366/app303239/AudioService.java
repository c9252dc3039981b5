/*
 * Owns one MediaPlayer at a time, wrapped in Player, whose prepare, completion and error callbacks
 * drive the service. Requests come as start intents, dispatched by action name, or as direct calls
 * from bound screens. Every track loads through playItem, and every state change goes through
 * setPlaybackState, which also mirrors the state into the shared Playlist and broadcasts it.
 * releasePlayer runs before each new Player and when the service ends, because it also cancels the
 * stream-title reads. Audio focus is asked for on each start and given up on stop.
 */
package com.mivorio.dev315366.app303239;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;

/**
 * Plays a playlist for the station screens, which bind to it (action START), hand it their playlist
 * and send it its play, pause, stop, next and previous actions. Live streams and remote files play
 * by URL, bundled assets from the playlist's folder; at the end of a track the playlist goes on as
 * its repeat and playlist modes say. It broadcasts its state, the now-playing text (a live
 * stream's ICY title, read with StreamTitleTask), track changes, seeks and errors, and shows a
 * notification while playing.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener
{
	/**
	 * Read by startPlayback. TRACK_INDEX picks a playlist position; PLAYER_TYPE is a set of bits
	 * echoed in every STATE_CHANGED broadcast.
	 */
	static final String EXTRA_TRACK_INDEX = "com.mivorio.dev315366.app303239.extra.TRACK_INDEX";
	static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev315366.app303239.extra.PLAYER_TYPE";
	private static final String ACTION = "com.mivorio.dev315366.app303239.audio.action.";
	private static final String BROADCAST = "com.mivorio.dev315366.app303239.broadcast.";
	private static final String EXTRA = "com.mivorio.dev315366.app303239.extra.";
	private static final int NOTIFICATION_ID = 1;
	/**
	 * Handed to StreamTitleTask with each title read.
	 */
	private static final long TITLE_TIMEOUT_MILLIS = 10000;
	/** How long a live stream's title stands before it is read again. */
	private static final long TITLE_INTERVAL_MILLIS = 15000;

	/** What may be asked of the player: PLAY (start, pause, position) once prepared, SEEK_TO also not on a live stream. */
	enum PlayerCommand
	{
		PLAY, SEEK_TO
	}

	enum FocusState
	{
		NoFocus, Focused
	}

	/**
	 * Outside Stopped a Player always exists, so code that has checked hasCurrentTrack may use
	 * player without a null check.
	 */
	PlaybackState playbackState = PlaybackState.Stopped;
	Player player;
	FocusState focusState = FocusState.NoFocus;
	FocusHelper focusHelper;
	private Playlist playlist;
	/**
	 * Kept after a stop so that isIdle can tell a fresh service from a stopped one.
	 */
	private AudioItem currentItem;
	/**
	 * Empty until a live stream's title is read, and cleared for each new track so that one
	 * station's title doesn't carry over to the next.
	 */
	private String streamTitle = "";
	/**
	 * Non-null while a title read is running, which keeps readStreamTitle from starting a second
	 * one.
	 */
	private StreamTitleTask titleTask;
	private boolean autoPlay;
	/**
	 * Holds the PLAYER_TYPE bits of the latest play request, echoed in each state broadcast so
	 * that receivers can match it.
	 */
	private int playerType;
	/**
	 * Schedules the next title read on the main looper; releasePlayer removes any pending run.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable titleReader = new Runnable()
	{
		@Override
		public void run()
		{
			readStreamTitle();
		}
	};

	/** The MediaPlayer of the current track, and what its state allows. */
	static final class Player
	{
		final MediaPlayer mediaPlayer = new MediaPlayer();
		private final boolean seekable;
		/**
		 * Set only by the prepared callback. Each track gets a new Player, so this never goes back
		 * to false.
		 */
		private boolean prepared;

		Player(final AudioService service, boolean seekable)
		{
			this.seekable = seekable;
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					prepared = true;
					service.onPrepared(mp);
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// onPlaybackCompleted may already have built a new Player for the next track.
					// The identity check keeps that one playing and stops only when this finished
					// player is still current, as when there is no playlist.
					service.onPlaybackCompleted();
					// Nothing came after the track: playback stops.
					if (service.player == Player.this)
						service.processStopRequest();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					service.reportError();
					// Returning true marks the error as handled, so MediaPlayer doesn't also call
					// the completion listener and move to the next track.
					return true;
				}
			});
		}

		boolean canPerform(PlayerCommand command)
		{
			// For example, a live stream's player, which is not seekable, allows PLAY once
			// prepared but never SEEK_TO. Before preparation both are refused.
			return prepared && (seekable || (command != PlayerCommand.SEEK_TO));
		}

		void seekTo(int millis)
		{
			mediaPlayer.seekTo(millis);
		}
	}

	/** Asks AudioManager for the audio focus; when it goes, the next request asks again. */
	final class FocusHelper implements AudioManager.OnAudioFocusChangeListener
	{
		private final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		boolean requestFocus(int streamType)
		{
			// Only a granted request counts; any other answer leaves focusState as it was in
			// refreshFocusState.
			return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		}

		void abandonFocus()
		{
			audioManager.abandonAudioFocus(this);
			focusState = FocusState.NoFocus;
		}

		@Override
		public void onAudioFocusChange(int change)
		{
			// Any loss, brief or lasting, sets NoFocus, so refreshFocusState asks again at the
			// next start.
			focusState = (change == AudioManager.AUDIOFOCUS_GAIN) ? FocusState.Focused : FocusState.NoFocus;
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		focusHelper = new FocusHelper();
		// Until a play request names PLAYER_TYPE, broadcasts report both modes: 1 | 2 = 3.
		playerType = getPrimaryMode() | getSecondaryMode();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder<AudioService>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent or an unknown action does nothing.
		String action = (intent != null) ? intent.getAction() : null;
		if (getPlayAction().equals(action))
			startPlayback(intent);
		else if (getPauseAction().equals(action))
			processPauseRequest(true);
		else if (getStopAction().equals(action))
			processStopRequest();
		else if (getNextAction().equals(action))
			processSkipRequest();
		else if (getPreviousAction().equals(action))
			processPreviousRequest();
		else if (getRewindAction().equals(action))
			processRewindRequest();
		// If the process is killed, the system does not restart the service to resume playback.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		// Releasing here also cancels the title read and its scheduled repeats, so none of them
		// runs after the service ends.
		releasePlayer();
		super.onDestroy();
	}

	public String getPlayAction()
	{
		return ACTION + "PLAY";
	}

	public String getPauseAction()
	{
		return ACTION + "PAUSE";
	}

	public String getStopAction()
	{
		return ACTION + "STOP";
	}

	/** The next action is the skip action, so a subclass that names its own skip action gets it. */
	public String getNextAction()
	{
		return getSkipAction();
	}

	public String getPreviousAction()
	{
		return ACTION + "PREVIOUS";
	}

	public String getSkipAction()
	{
		return ACTION + "SKIP";
	}

	public String getRewindAction()
	{
		return ACTION + "REWIND";
	}

	/** The PLAYER_TYPE bits this service plays; a play request without PLAYER_TYPE asks for both. */
	int getPrimaryMode()
	{
		return 1;
	}

	int getSecondaryMode()
	{
		return 2;
	}

	public Playlist getPlaylist()
	{
		return playlist;
	}

	/** The service's playlist from now on, the same object as the caller's; refresh() takes it up. */
	public void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
	}

	/** Takes up the playlist just handed in: it shows the service's state, and with autoPlay its current track plays. */
	public void refresh()
	{
		if (playlist != null)
		{
			// The handed-in playlist takes the service's state at once, so a screen that binds
			// mid-play sees Playing or Paused straight away.
			playlist.setPlaybackState(playbackState);
			// autoPlay starts a track only when none is loaded, so a refresh during playback
			// doesn't restart it.
			if (autoPlay && !hasCurrentTrack())
				playCurrentItem();
		}
	}

	public void setAutoPlay(boolean autoPlay)
	{
		this.autoPlay = autoPlay;
	}

	public void setRepeatMode(RepeatMode mode)
	{
		if (playlist != null)
			playlist.setRepeatMode(mode);
	}

	public PlaylistMode getPlaylistMode()
	{
		return (playlist != null) ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	/** The track loaded last; it stays after a stop. */
	public AudioItem getCurrentItem()
	{
		return currentItem;
	}

	public PlaybackState getState()
	{
		return playbackState;
	}

	public boolean isPlaying()
	{
		return playbackState == PlaybackState.Playing;
	}

	public boolean isPaused()
	{
		return playbackState == PlaybackState.Paused;
	}

	public boolean isStopped()
	{
		return playbackState == PlaybackState.Stopped;
	}

	/** Stopped with nothing played yet. */
	public boolean isIdle()
	{
		return (playbackState == PlaybackState.Stopped) && (currentItem == null);
	}

	/** A track is loaded: preparing, playing or paused. */
	public boolean hasCurrentTrack()
	{
		return playbackState != PlaybackState.Stopped;
	}

	/** The current track comes over the network: a live stream or a remote file. */
	public boolean isStreaming()
	{
		return (currentItem != null) && !currentItem.isAsset();
	}

	/** Seconds into the track; -1 until it is prepared. */
	public int getPosition()
	{
		// MediaPlayer gives milliseconds, and integer division drops the rest; for example 61999
		// ms gives 61.
		return ((player != null) && player.canPerform(PlayerCommand.PLAY)) ? player.mediaPlayer.getCurrentPosition() / 1000 : -1;
	}

	/** The title of the current track, "" for none. */
	String getTrackTitle()
	{
		return ((currentItem != null) && (currentItem.getTitle() != null)) ? currentItem.getTitle() : "";
	}

	/** A live stream's ICY title once read, else the track's title. */
	public String getNowPlayingText()
	{
		return (streamTitle.length() > 0) ? streamTitle : getTrackTitle();
	}

	/**
	 * Plays the playlist's track at TRACK_INDEX (else its current one, else its first); the track
	 * already loaded goes on from where it is. Without a playlist (a URL sound) only that track goes on.
	 */
	void startPlayback(Intent intent)
	{
		// A request without PLAYER_TYPE gets both bits, 3.
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, getPrimaryMode() | getSecondaryMode());
		if (playlist == null)
		{
			// Without a playlist, only a loaded and prepared track resumes. A track still
			// preparing is left alone, and nothing new is loaded.
			if (hasCurrentTrack() && player.canPerform(PlayerCommand.PLAY))
				startPlayer();
			return;
		}
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
		// An index out of range falls back to the first track; for example, index 7 in a
		// five-track list plays index 0.
		playlist.setCurrentIndex(playlist.isValidIndex(index) ? index : 0);
		// For the item already loaded: a prepared player resumes. One still preparing is set back
		// to Preparing so that onPrepared starts it, which is how a track paused during
		// preparation plays again.
		if (hasCurrentTrack() && AudioItem.isSameItem(playlist.getCurrentItem(), currentItem))
		{
			if (player.canPerform(PlayerCommand.PLAY))
				startPlayer();
			else
				setPlaybackState(PlaybackState.Preparing);
		}
		else
			playCurrentItem();
	}

	/** Plays the intent's URL by itself, as a remote file. */
	void processUrlRequest(Intent intent)
	{
		if (intent.getData() != null)
			playItem(new AudioItem(intent.getDataString(), intent.getDataString(), null, PlayerType.FILE));
	}

	void playIfPaused(Intent intent)
	{
		if (playbackState == PlaybackState.Paused)
			startPlayback(intent);
	}

	void pauseIfPlaying()
	{
		if (playbackState == PlaybackState.Playing)
			processPauseRequest(true);
	}

	/** Pauses a playing or preparing track (a preparing one then waits for play) and leaves the foreground. */
	void processPauseRequest(boolean removeNotification)
	{
		if ((playbackState == PlaybackState.Playing) || (playbackState == PlaybackState.Preparing))
		{
			// A player still preparing can't be paused. Moving to Paused is enough, because
			// onPrepared starts playback only from Preparing.
			if (player.canPerform(PlayerCommand.PLAY))
				player.mediaPlayer.pause();
			// With false the notification stays shown while the service leaves the foreground.
			stopForeground(removeNotification);
			setPlaybackState(PlaybackState.Paused);
		}
	}

	void processStopRequest()
	{
		// Releasing first stops the title reads. Focus is given up next, then Stopped is broadcast
		// before stopSelf.
		releasePlayer();
		stopForeground(true);
		// Focus is given up only when held, so a stop with no earlier start makes no focus call.
		if (focusState == FocusState.Focused)
			focusHelper.abandonFocus();
		setPlaybackState(PlaybackState.Stopped);
		onPlaybackStopped();
	}

	/** Plays the next track; past the last, the first. */
	void processSkipRequest()
	{
		if (playlist != null)
		{
			// playCurrentItem then loads the new current track from its start, or stops when there
			// is none.
			playlist.advance(AdvanceMode.MANUAL);
			playCurrentItem();
		}
	}

	/** Plays the track before; before the first, the last. */
	void processPreviousRequest()
	{
		if (playlist != null)
		{
			playlist.previous();
			playCurrentItem();
		}
	}

	/** Back to the start of the track; a live stream can't go back. */
	void processRewindRequest()
	{
		// With no player, an unprepared one or a live stream, nothing happens and no
		// POSITION_CHANGED is sent.
		if ((player != null) && player.canPerform(PlayerCommand.SEEK_TO))
		{
			player.seekTo(0);
			onPlaybackReset();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// A track paused while it was preparing waits for play.
		if (playbackState == PlaybackState.Preparing)
			startPlayer();
	}

	/** Starts or resumes the prepared track, with the audio focus. */
	void startPlayer()
	{
		// Focus is asked for before each start, a resume after a pause included, since a loss in
		// between sets NoFocus.
		refreshFocusState();
		player.mediaPlayer.start();
		// A resume from Paused passes this check too, so the notification comes back. A repeated
		// start while Playing sends no new state and no new notification.
		if (playbackState != PlaybackState.Playing)
		{
			setPlaybackState(PlaybackState.Playing);
			onProgressChanged(getNowPlayingText(), player.mediaPlayer.getDuration());
		}
		// Runs on every start and resume and restarts the live-title loop.
		onPlaybackStarted();
	}

	void refreshFocusState()
	{
		if ((focusState != FocusState.Focused) && focusHelper.requestFocus(AudioManager.STREAM_MUSIC))
			focusState = FocusState.Focused;
	}

	/** Sets the state of the service and its playlist, and broadcasts it (STATE = its name). */
	void setPlaybackState(PlaybackState state)
	{
		playbackState = state;
		if (playlist != null)
			playlist.setPlaybackState(state);
		// For example, a pause sends STATE=Paused together with the current playerType bits.
		sendBroadcast(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", state.name()).putExtra(EXTRA_PLAYER_TYPE, playerType));
	}

	/** Shows the playing notification with this text, in the foreground; it opens the playlist's screen. */
	@SuppressWarnings("deprecation")
	void updateNotification(String text)
	{
		Notification.Builder builder;
		// From API 26 a notification needs a channel. Creating one that already exists only
		// updates its name, so doing it on every call changes nothing else.
		if (Build.VERSION.SDK_INT >= 26)
		{
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel("playback", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, "playback");
		}
		else
			builder = new Notification.Builder(this);
		builder.setSmallIcon(android.R.drawable.ic_media_play).setContentTitle(getString(R.string.app_name)).setContentText(text).setOngoing(true);
		// playlist.owner is used as an activity class name in this package. Without an owner,
		// tapping the notification opens nothing.
		if ((playlist != null) && (playlist.owner != null))
			builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent().setClassName(this, playlist.owner), PendingIntent.FLAG_IMMUTABLE));
		// Shows the notification and keeps the service in the foreground while playing; pause and
		// stop take it out again.
		startForeground(NOTIFICATION_ID, builder.build());
	}

	/** A new track, or a live stream's new title. */
	protected void onTrackChanged(String title)
	{
		// TRACK_CHANGED carries no data; the new text travels in the second broadcast.
		sendBroadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
		sendBroadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", title));
	}

	/** Playing with this now-playing text; duration in ms, none (-1) for a live stream. */
	protected void onProgressChanged(String title, long duration)
	{
		// Runs on each start from a non-playing state and on each new live title while playing,
		// and each call replaces the notification text.
		updateNotification(title);
	}

	/** The track went back to its start. */
	protected void onPlaybackReset()
	{
		sendBroadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", 0));
	}

	protected void onPlaybackStarted()
	{
		readStreamTitle();
	}

	/** Nothing plays: the service may end once no screen is bound. */
	protected void onPlaybackStopped()
	{
		stopSelf();
	}

	/** The track ended: the playlist goes on as its repeat and playlist modes say. */
	protected void onPlaybackCompleted()
	{
		if (playlist != null)
		{
			// AUTOMATIC lets the playlist apply its repeat mode; for example, ONE_TRACK keeps the
			// same track, which then reloads from its start.
			playlist.advance(AdvanceMode.AUTOMATIC);
			playCurrentItem();
		}
	}

	/** Loads the playlist's current track from its start; without one, playback stops. */
	private void playCurrentItem()
	{
		AudioItem item = (playlist != null) ? playlist.getCurrentItem() : null;
		if (item != null)
			playItem(item);
		else
			processStopRequest();
	}

	private void playItem(AudioItem item)
	{
		// The old player is released before the new one is made, so only one MediaPlayer exists at
		// a time.
		releasePlayer();
		currentItem = item;
		streamTitle = "";
		// Live streams get a Player that refuses SEEK_TO, which is why rewind does nothing on
		// them.
		player = new Player(this, !item.getTrackType().isLiveStream());
		// Preparing is set before prepareAsync so that onPrepared, which starts playback only from
		// Preparing, starts this track. A pause in between turns the state to Paused and holds the
		// track.
		setPlaybackState(PlaybackState.Preparing);
		// The now-playing text here is the track's title, since streamTitle was just cleared.
		onTrackChanged(getNowPlayingText());
		try
		{
			player.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if (item.isAsset())
			{
				String folder = playlist.getFolder();
				// Asset URIs are names under the playlist's folder, and a null or empty folder
				// means the asset root. For example, folder music and URI a.mp3 open music/a.mp3.
				AssetFileDescriptor asset = getAssets().openFd(((folder == null) || folder.isEmpty()) ? item.getUri() : folder + "/" + item.getUri());
				player.mediaPlayer.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
				// MediaPlayer no longer needs the descriptor once setDataSource has returned.
				asset.close();
			}
			else
				player.mediaPlayer.setDataSource(item.getUri());
			player.mediaPlayer.prepareAsync();
		}
		catch (IOException e)
		{
			// A missing asset or an unreadable URL ends as an error: playback stops and ERROR is
			// broadcast.
			reportError();
		}
	}

	/** The track can't be played: playback stops, then ERROR tells why (after STATE_CHANGED, so the message stays shown). */
	private void reportError()
	{
		String title = getTrackTitle();
		processStopRequest();
		// The message is the unable_to_play string with the track's title filled in.
		sendBroadcast(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", getString(R.string.unable_to_play, title)));
	}

	private void releasePlayer()
	{
		handler.removeCallbacks(titleReader);
		// Both the running read and any scheduled repeat are dropped, so the next track starts
		// with no read in flight.
		if (titleTask != null)
			titleTask.cancel(true);
		titleTask = null;
		if (player != null)
			player.mediaPlayer.release();
		player = null;
	}

	/** Reads a playing live stream's ICY title, and again every TITLE_INTERVAL_MILLIS while it plays. */
	private void readStreamTitle()
	{
		handler.removeCallbacks(titleReader);
		// Only a playing live stream is read, one read at a time. Removing the callback first
		// keeps a start during a wait from leaving a second read scheduled.
		if ((titleTask == null) && (playbackState == PlaybackState.Playing) && currentItem.getTrackType().isLiveStream())
		{
			titleTask = new StreamTitleTask(new MetadataListener()
			{
				@Override
				public void onMetadataChanged(String title, String stationName)
				{
					showStreamTitle(title, stationName);
				}
			}, TITLE_TIMEOUT_MILLIS);
			titleTask.execute(new String[] { currentItem.getUri() });
		}
	}

	private void showStreamTitle(String title, String stationName)
	{
		// Cleared first so that the next scheduled read may start a new task.
		titleTask = null;
		// An empty or unchanged title changes nothing; for example, the same song title read twice
		// sends only one broadcast.
		if ((title.length() > 0) && !title.equals(streamTitle))
		{
			streamTitle = title;
			onTrackChanged(title);
			if (playbackState == PlaybackState.Playing)
				onProgressChanged(title, -1);
		}
		// The next read is always scheduled, even after an empty result; readStreamTitle then does
		// nothing once the stream isn't playing.
		handler.postDelayed(titleReader, TITLE_INTERVAL_MILLIS);
	}
}
