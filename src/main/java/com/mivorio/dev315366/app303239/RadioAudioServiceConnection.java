package com.mivorio.dev315366.app303239;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the radio to AudioService. It stores the service, blinks the time of a paused playback
 * of this playlist, and then reconciles playlists with the service.
 */
final class RadioAudioServiceConnection implements ServiceConnection
{
    final Radio43822 m_radio;
    RadioAudioServiceConnection(Radio43822 radio)
    {
        m_radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        // Get a reference to the Audio Stream service
        m_radio.audioService = (AudioService)((ServiceBinder)service).getService();

        // Set the flag to indicate we are bound to the service
        m_radio.serviceBound = true;

        // Update the now playing display
        m_radio.updateNowPlaying();

        // Blink the time if previously paused
        if ((m_radio.audioService != null) && (m_radio.isPlayingThisPlaylist()))
        {
            // Get the playback state
            PlaybackState currentPlaybackState = m_radio.audioService.getState();
            // Only the Paused state blinks; a playing or stopped service is left alone.
            if (currentPlaybackState == PlaybackState.Paused)
            {
                m_radio.timeUpdater.stop();
            }
        }

        // Get a reference to the playlist
        if ((m_radio.playlist != null) && (m_radio.audioService != null))
        {
            // Get a reference to the playlist used by the service.  If none, give it our playlist
            Playlist newPlaylist = m_radio.audioService.getPlaylist();
            // If the service has no playlist or an empty one, ours is pushed to it. If it holds the
            // same one, the service's instance replaces ours.
            if ((newPlaylist == null) || (newPlaylist.size() == 0))
            {
                // Give our new playlist to the service
                m_radio.audioService.setPlaylist(m_radio.playlist);

                // Have the service take up the playlist
                m_radio.audioService.refresh();

                // Pass the repeat mode to the service
                m_radio.audioService.setRepeatMode(RepeatMode.OFF);
            }

            // Check if the new playlist matches the current playlist
            else if (m_radio.playlist.matches(newPlaylist))
            {
                // Replace our current playlist with the new playlist
                m_radio.playlist = newPlaylist;

                // Have the service take up the playlist
                m_radio.audioService.refresh();

                // Pass the repeat mode to the service
                m_radio.audioService.setRepeatMode(RepeatMode.OFF);

                // Update our adapter source
                PlaylistAdapter adapter = (PlaylistAdapter)m_radio.getListAdapter();
                // The cast assumes a PlaylistAdapter; the adapter may be null before the list is
                // set.
                if (adapter != null)
                {
                    adapter.setPlaylist(newPlaylist);
                }
            }

            // Check if a list refresh is needed
            if (m_radio.needsListRefresh)
            {
                // This runs only when a refresh was flagged. Track 0 is played first and then
                // the flag is cleared.
                m_radio.playTrack(0);
                m_radio.needsListRefresh = false;
            }
        }
    }

    /**
     * Only the flag is cleared; audioService keeps its last reference.
     */
    @Override
    public void onServiceDisconnected(ComponentName arg0)
    {
        // Clear the flag to indicate we are no longer bound to the service
        m_radio.serviceBound = false;
    }
}
