/*
 * A playback service for short sounds, built on AudioService. It maps its own action strings onto
 * the base-class requests for play, pause, skip, stop, rewind and URL, and restarts a sound that
 * is already playing from the beginning. It starts the player as soon as preparation completes,
 * after setting the Playing state and notification. The track, progress and playback callbacks are
 * left empty, so these events bring no extra updates here. Binding returns a ServiceBinder, and
 * starts are not sticky.
 */
package com.mivorio.dev315366.app303239;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

    @Override
    final void startPlayback(Intent intent) {
        // Restart from the beginning when a sound is already playing.
        if ((this.playbackState == PlaybackState.Playing)
                && (player != null)
                && player.canPerform(PlayerCommand.SEEK_TO))
            player.seekTo(0);
        super.startPlayback(intent);
    }

    @Override
    protected final void onTrackChanged(String title) {
}

    @Override
    protected final void onProgressChanged(String title, long duration) {
    }

    @Override
    final int getPrimaryMode() {
        return 1;
    }

    @Override
    final int getSecondaryMode() {
        return 2;
    }

    @Override
    public final String getPlayAction() {
        // onStartCommand compares incoming actions against these getters, so changing a string
        // changes which intents start each request.
        return "com.mivorio.dev315366.app303239.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.mivorio.dev315366.app303239.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.mivorio.dev315366.app303239.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction() {
        return "com.mivorio.dev315366.app303239.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.mivorio.dev315366.app303239.soundboard.action.REWIND";
    }

    @Override
    protected final void onPlaybackReset() {
    }

    @Override
    protected final void onPlaybackStarted() {
}

    @Override
    protected final void onPlaybackStopped() {
}

    @Override
    protected final void onPlaybackCompleted() {
}

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The state becomes Playing before the player starts; the notification shows the track
        // title followed by the playing label in parentheses.
        setPlaybackState(PlaybackState.Playing);
        String title = getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")";
        updateNotification(title);
        startPlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an action that matches none of these is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (getPlayAction().equals(action)) {
                startPlayback(intent);
}
            else if (getPauseAction().equals(action)) {
                processPauseRequest(true);
}
            else if (getSkipAction().equals(action)) {
                processSkipRequest();
}
            else if (getStopAction().equals(action)) {
                processStopRequest();
}
            else if (getRewindAction().equals(action)) {
                processRewindRequest();
}
            else if ("com.mivorio.dev315366.app303239.soundboard.action.URL".equals(action))
                processUrlRequest(intent);
            else if ("com.mivorio.dev315366.app303239.soundboard.action.PAUSE_IF_PLAYING".equals(action))
                pauseIfPlaying();
            else if ("com.mivorio.dev315366.app303239.soundboard.action.PLAY_IF_PAUSED".equals(action))
                playIfPaused(intent);
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // a new start intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    final void refreshFocusState() {
        // Music-stream focus is requested only when not already focused and a helper exists; if
        // the request is refused, focusState is left unchanged.
        if ((focusState != FocusState.Focused)
                && (focusHelper != null)
                && (focusHelper.requestFocus(AudioManager.STREAM_MUSIC))) {
            focusState = FocusState.Focused;
        }
    }
}
