/*
 * Shows a radio playlist in a list and drives AudioService from it. The playlist is built straight
 * from resource arrays, or, when it is expandable, loaded and expanded by the playlist manager
 * service, whose answers come back as broadcasts. onStart binds the audio service and registers
 * three receivers, which update the screen through package-visible fields and methods such as
 * setTrackTitle, updateNowPlaying and refreshListAdapter. onStop undoes both. Playback commands
 * are start-service intents built from the service's action names. Shuffle and repeat modes go to
 * both playlists and into shared preferences.
 */
package com.mivorio.dev315366.app303239;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio43822 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Context-menu group ids. onCreateContextMenu adds each item under one of these groups with
     * the list row position as its item id. onContextItemSelected switches on the group id and
     * turns the item id back into a playlist index.
     */
    private static final int MENU_TT_SET_RINGTONE = 1;
    private static final int MENU_TT_SET_NOTIFICATION_SOUND = 2;
    private static final int MENU_TT_SET_ALARM_SOUND = 3;
    private static final int MENU_TT_SHARE = 4;
    private static final int MENU_TT_GET_TRACK_INFO = 6;
	private static final int MENU_TT_CACHE_AND_PLAY_NOW = 11;
	private static final int MENU_TT_CACHE_FOR_LATER = 12;
	private static final int MENU_TT_CANCEL_CACHE = 13;
	
	/**
	 * Further group ids that onContextItemSelected handles: play, pause, stop, reset play time and
	 * delete the cached copy for a row.
	 */
	private static final int MENU_CC_PLAY = 15;
	private static final int MENU_CC_PAUSE = 16;
	private static final int MENU_CC_STOP = 17;
	private static final int MENU_CC_RESET_PLAY_TIME = 18;
	private static final int MENU_CC_DELETE_CACHED_COPY = 19;
	
	/**
	 * Handled by the same branch as MENU_CC_PLAY, so both start playback of the chosen row.
	 */
	private static final int TRACK_MENU_ID = 14;
	
    /**
     * Ids given to showDialog; onCreateDialog builds the dialog for each and onPrepareDialog fills
     * it.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    private static boolean enabled = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
    
    /**
     * Replaced in onStart by the player type stored in PodcastPreferences.
     */
    private PlayerType playbackType = PlayerType.STREAM;
    private RadioCacheRefreshTask2 saveAsRingtoneTask;
    /**
     * Package-visible so the audio receiver can reset and move it. onStop sets it to null, and the
     * receiver looks it up again when it needs it.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    /**
     * Found lazily by setTrackTitle. playTrack and onStop set it to null, and updateNowPlaying
     * writes the title only while it is null, so clearing it makes the next updateNowPlaying
     * refresh the title.
     */
    private TextView trackTitleView;
    private ImageView backgroundImageView;
    /**
     * Created once by showStatus and reused, so each status message updates the same toast.
     */
    private Toast statusToast = null;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Set by RadioAudioServiceConnection once the bind completes and cleared in onDestroy. It may
     * be null before and after that, so callers test it first.
     */
    AudioService audioService;
	private Radio43822$AudioServiceReceiver audioServiceReceiver;

    boolean cacheServiceBound;
    /**
     * serviceBound marks a live binding; serviceBinding marks a bind request in flight, so onStart
     * and playTrack don't issue a second bindService. onStop resets both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;

    // AudioCache
	AudioCacheService audioCacheService;
    
	// PlaylistManager
    private Radio43822$PlaylistManagerReceiver playlistManagerReceiver;
    
    // SetRingtoneService
    private Radio43822$SetRingtoneReceiver setRingtoneReceiver;
    
    // UI state
    private boolean retainingConfiguration;
    /**
     * ListView state captured in onSaveInstanceState and reloaded by onRestoreInstanceState.
     * onResume applies it once and then clears it.
     */
    private Parcelable listState;
    /**
     * Added to each ListView position to form the playlist index in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int listOffset;
    /**
     * When true, the next refreshListAdapter call that has a service and a playlist may start
     * track 0, and then it clears the flag. onCreate sets it to false.
     */
    boolean needsListRefresh;
    
    // ActionBar
    private boolean needRefreshAction;
    /**
     * needRefreshAction decides in onCreateOptionsMenu whether the refresh item stays.
     * refreshInProgress records that a progress indicator was requested before refreshMenuItem
     * existed, so onCreateOptionsMenu can show it later.
     */
    private boolean refreshInProgress;
    /**
     * Null until the menu is built, or after the refresh item was removed; the progress methods
     * check it before touching the action view.
     */
    private MenuItem refreshMenuItem;
    
    // Options
    private boolean ringtoneEnabled = false;
    /**
     * The ringtone, notification, alarm and share flags each gate a context-menu item. Each flag
     * is checked both when the menu is built and again when an item is chosen.
     */
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Decides whether onCreateOptionsMenu gives the share item a ShareActionProvider or removes
     * it.
     */
    private boolean shareAvailable = false;
    /**
     * True when the track resource arrays need expanding by the playlist manager. It chooses load
     * or build in onCreate, and it triggers the rechecks in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * -1 means no theme has been chosen yet; onCreate then resolves it through ActionBarHelper.
     */
    int themeId = -1;
    boolean timeHidden = false;
    
    // Timer to update current play time
    private final Handler handler = new Handler();
    /**
     * Started and stopped by the receivers as the playback state changes; it runs a
     * RadioBlinkRunnable built with this activity.
     */
    ProgressTimer timeUpdater = new ProgressTimer(new RadioBlinkRunnable(this));
    
    // Display rotation at creation
    private int displayRotation = -1;
    /**
     * Connection callbacks for the audio and cache services. The audio connection goes to
     * bindService in onStart and playTrack, and to unbindService in onStop.
     */
    private ServiceConnection playerConnection = new RadioAudioServiceConnection(this);
	private ServiceConnection cacheConnection = new RadioCacheServiceConnection(this);
	/**
	 * Posted on the time view one second later by updateNowPlaying while the service is playing.
	 */
	Runnable updateTimeRunnable = new RadioProgressRunnable(this);
	/**
	 * Inflated in onCreateDialog for the track-info dialog, filled by onPrepareDialog, and read by
	 * onSaveInstanceState for its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Track-info state is saved in onSaveInstanceState and restored in onCreate, so a recreated
	 * activity can refill the dialog.
	 */
	boolean showingTrackInfo;
	String trackInfoDescription;
	String trackInfoShoutcast;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoTitle;
	String trackInfoYear;
	/**
	 * The item whose info is being fetched. It is saved in the bundle, and a non-null value in
	 * onCreate makes the playlist load use a max age of 0.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running info task; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;
	int trackInfoScrollY;
	/**
	 * The playlist shown in the list. onCreate builds it, or the playlist manager receiver
	 * replaces it after a load or an expansion.
	 */
	Playlist playlist;
	RadioCacheRefreshTask2 playlistLoadTask;
	/**
	 * Last text given to setTrackTitle. It is saved across recreation, and the receivers compare
	 * it with the no-track string.
	 */
	String statusText;

    /**
     * Runs its checks in order: external storage mounted, a playlist present, a valid index with
     * an item, an item that is not a live stream, and telephony when setting a ringtone. Each
     * failure shows a long toast and returns. On success, SetRingtoneService receives the item,
     * the playlist folder and the type, and reports back through broadcasts to
     * SetRingtoneReceiver. The storage and live-stream messages call getRingtoneTypeName, which
     * throws for any type other than the three RingtoneManager types.
     */
    private void setAsRingtone(int trackNumber, int type) {
        String message;
        // Can we save a ringtone?
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }
        // Do we have a current playlist?
        Playlist playlist = this.playlist;
        if (playlist == null) {
            message = getString(R.string.error_no_playlist);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        // Do we have a valid selection?
        AudioItem item = null;
        // getItem is reached only for a valid index, so an out-of-range trackNumber ends at the
        // could-not-get-item toast.
        if (playlist.isValidIndex(trackNumber)) {
            item = playlist.getItem(trackNumber);
        }
        if (item == null) {
            message = getString(R.string.error_could_not_get_selected_item);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        // Are we trying to set a live streaming address?
        if (item.getTrackType().isLiveStream()) {
            message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        // Do we have any telephony support?
        boolean hasTelephony = hasTelephony();

        // Only a ringtone needs telephony; notification and alarm sounds can still be set on
        // devices without a phone. hasTelephony treats a missing TelephonyManager as telephony
        // present.
        if (!hasTelephony && type == RingtoneManager.TYPE_RINGTONE) {
            message = getString(R.string.unable_to_set_ringtone_on_wifi);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        // Kick off service to handle setting ringtone
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    /**
     * Asks the playlist manager service to load the saved Radio43822_playlist.json and passes
     * maxAgeMillis through. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast. Callers pass one day, except onCreate, which passes 0 while track info is showing
     * or pending.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43822.PlaylistManager.action.LOAD", null,
                this, Radio43822_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43822_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Binds this.playlist to the list: the first call creates a PlaylistAdapter, and later calls
     * swap the playlist into the existing one. It then scrolls to the position saved by
     * saveListPosition. If needsListRefresh is set and a service exists, it may start track 0. A
     * null listView does nothing.
     */
    void refreshListAdapter(ListView listView) {
        if (listView == null) return;
        
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43822));
        } else {
            // The existing adapter is taken to be the PlaylistAdapter created above.
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) adapter.setPlaylist(playlist);
        }

        // Restore list position
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            // Activity preferences written by saveListPosition. With nothing saved, both values
            // default to 0, which is the top of the list.
            int listIndex = preferences.getInt("listIndex", 0);
            int listTop = preferences.getInt("listTop", 0);
            getListView().setSelectionFromTop(listIndex, listTop);
        }

        // Check if we need to refresh Adapter
        if (this.needsListRefresh && playlist != null && audioService != null) {
            boolean playingMyPlaylist = playlist.matches(audioService.getPlaylist());
            // Track 0 starts only when the service is idle, or is stopped while holding another
            // playlist; a service stopped on this same playlist is left alone. The flag is cleared
            // either way, so this happens at most once per request.
            if (audioService.isIdle() || (audioService.isStopped() && !playingMyPlaylist)) {
                this.playTrack(0);
            }
            this.needsListRefresh = false;
        }
    }

    /**
     * Hands newPlaylist to the service while keeping the service's current track. When the service
     * has no playlist, newPlaylist is set directly. Otherwise, if the service playlist is not
     * isEqualTo this activity's playlist field, newPlaylist must match the service playlist or the
     * method returns without changes; the current index is then carried over. A null service or a
     * null newPlaylist does nothing.
     */
    void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();	// Clear any previous actions
                if (!servicePlaylist.isEqualTo(playlist)) {
                    // Only set the new playlist if it contains the old one
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Find the service's current track and apply it to the same place in the new playlist
                    int oldIndex = servicePlaylist.getCurrentIndex();
                    // The service playlist's own index is trusted only when its item is the
                    // service's current item. Otherwise the current item is searched in
                    // newPlaylist, first by item and then by URI. For example, if the current item
                    // sits at index 4 in newPlaylist, 4 is used. No current item, or no match,
                    // gives -1.
                    if (oldIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(oldIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            oldIndex = newPlaylist.indexOf(currentItem);
                            if (oldIndex == -1) oldIndex = newPlaylist.indexOfUri(currentItem.getUri());
                        } else {
                            oldIndex = -1;
                        }
                    }
                    // An index of -1, or one past the end, leaves newPlaylist's own current index
                    // in place.
                    if (newPlaylist.isValidIndex(oldIndex)) newPlaylist.setCurrentIndex(oldIndex);
                }
                // Copied whenever the service already had a playlist, whether or not the two were
                // equal, so the playlist handed over carries the service's playback state.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Connect the service directly to the new playlist
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Applies the mode to the activity playlist and to whatever playlist the service holds, then
     * stores its name under PLAYLIST_MODE in the shared AudioActivity preferences. A null or empty
     * status shows no toast, which is how the options menu changes the mode silently.
     */
    private void setShuffleMode(PlaylistMode mode, String status) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        // Update the audio service's playlist as well
        Playlist audioPlaylist = (audioService != null ? audioService.getPlaylist() : null);
        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(mode);
        }

        // Save preference
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (status != null && status.length() > 0) {
            showStatus(status);
        }
    }

    /**
     * Sets the mode on the service and on the activity playlist and stores its name under
     * REPEAT_MODE. onClick reads that stored value back to choose the next mode, so the
     * preference, not the playlist, drives the repeat button's cycle.
     */
    private void setRepeatMode(RepeatMode repeatMode, String status) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        // Save preference
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (status != null && status.length() > 0) {
            showStatus(status);
        }
    }

    /**
     * Does nothing for null or empty text; otherwise it shows the text in the single reused toast.
     */
    private void showStatus(String statusText) {
        if (statusText == null || statusText.length() <= 0) return;
        if (statusToast == null) statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        if (statusToast != null) {
            statusToast.setText(statusText);
            statusToast.show();
        }
    }

    /**
     * A true argument shows pause and hides play, but only when this playlist is the one the
     * service plays; otherwise play shows and pause hides. For example,
     * updatePlayPauseButtons(true) while the service plays another playlist still shows the play
     * button. Buttons are found lazily and skipped when the layout lacks them.
     */
    void updatePlayPauseButtons(boolean paused) {
        boolean playing = paused && isPlayingThisPlaylist();
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    // Is there a cached copy of the given audio?
    boolean isCached(String uri) {
        // The checks short-circuit, so getFilePath is asked only about a non-empty uri and only
        // when a cache service is bound.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Order matters. Set this playlist's index, then give the service this playlist and refresh it
     * before sending the start intent with the track index. Requires a list adapter to be set,
     * because the item is read from it. A null item or a missing service stops before anything is
     * sent to the service.
     */
    void playTrack(final int trackNumber) {
        // The index is set even when the method then returns for a null item or a missing service.
        if (playlist != null) playlist.setCurrentIndex(trackNumber);
        AudioItem item = (AudioItem) getListAdapter().getItem(trackNumber);
        if (item == null || audioService == null) return;   // Nothing to play

        audioService.setPlaylist(playlist);
    	audioService.refresh();
        audioService.setAutoPlay(false);
        // The start intent is built from the service's own play action and class, and it carries
        // the track index.
        final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", trackNumber);
    	startService(intent);
        // Clearing the cached title view makes updateNowPlaying, which writes the title only while
        // this is null, show the new track's text.
        trackTitleView = null;
        // Without a binding, the same intent is used to bind and the connection callback takes
        // over; with one, the now-playing display updates at once.
        if (!serviceBound) {
        	serviceBinding = true;
	    	bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
	    } else {
	    	updateNowPlaying();
	    }
    }


    /**
     * The time view is found lazily, so a call made before the controls exist changes nothing.
     */
    void setCurrentTimeText(String text) {
        if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setText(text);
    }

    /**
     * Maps the three RingtoneManager types to display names for messages; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String typeName;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    void setTrackTitle(String text) {
        // Stored even when no title view is found, so the text still reaches onSaveInstanceState
        // and the receivers' no-track comparisons.
        statusText = text;
        if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) trackTitleView.setText(text);
    }

    /**
     * Builds the listening_to text for sharing. With a title, album, artist and year follow in
     * parentheses in that order, each only if non-empty, and the URI is appended when shareable.
     * For example, title Song, artist Band and year 1999 give "Song (Band, 1999)". Without a title
     * the URI alone is used, with no metadata, and without either the label is empty. A null item
     * also gives an empty label inside the listening_to string.
     */
    private String getTrackLabel(AudioItem audioItem) {
        String trackLabel = "";
        if (audioItem != null) {
            // If name is missing just use URI as label (but no metadata in that case)
            trackLabel = audioItem.getTitle();
            if (trackLabel == null || trackLabel.length() <= 0) {
                trackLabel = audioItem.getUri();
                if (trackLabel == null || trackLabel.length() <= 0) {
                    trackLabel = "";
                } else {
                    trackLabel = audioItem.getUri();
                }
            } else {
                // Add album (if any), artist (if any), and year (if any)
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    trackLabel += " (";
                    if (hasAlbum) {
                        trackLabel += album;
                        if (hasArtist) trackLabel += ", " + artist;
                        if (hasYear) trackLabel += ", " + year;
                    } else if (hasArtist) {
                        trackLabel += artist;
                        if (hasYear) trackLabel += ", " + year;
                    } else if (hasYear) {
                        trackLabel += year;
                    }
                    trackLabel += ")";
                }
                if (audioItem.hasShareableUri()) {
                    if (trackLabel.length() > 0) trackLabel += " ";
                    trackLabel += audioItem.getUri();
                }
            }
        }
        return getString(R.string.listening_to, trackLabel);
    }

    /**
     * Starts a rebuild of the playlist from the track resource arrays. A playlist with no tracks
     * added, the current shuffle mode and repeat OFF is registered as the manager's current
     * playlist. An EXPAND request then carries the resource ids, the JSON file name and a
     * save-after-expanding flag; the result returns as PLAYLIST_EXPANDED. If the builder gives
     * null, a toast appears and the existing playlist is shown again.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43822.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio43822_PlaylistManager.class);        
        Playlist newPlaylist = new PlaylistBuilder(this)
            .setName("Radio43822/radio_playlist_303239_315366_43822")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName()).build();
        
        if (newPlaylist != null) {
	        Radio43822_PlaylistManager.setCurrentPlaylist(newPlaylist);
	        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43822_track_files);
	        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43822_track_titles);
	        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43822_track_descriptions);
	        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43822_track_types);
	        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43822_playlist.json");
	        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(intent);
	        showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());  // Show the existing playlist
        }
    }

    /**
     * Takes the mode from the activity playlist first, then from the service, and falls back to
     * SEQUENTIAL when neither exists. The PLAYLIST_MODE preference is not read here.
     */
    final PlaylistMode getShuffleMode() {
        PlaylistMode shuffleMode = null;
        if (shuffleMode == null) {
            // Use current mode if we have a playlist or an audio service
            if (playlist != null) {
                shuffleMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                shuffleMode = audioService.getPlaylistMode();
            } else {
                shuffleMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Stores the first visible row and the pixel top of the first child (0 for an empty list) for
     * refreshListAdapter to restore. When a playlist exists, it also stores the playlist's player
     * state and current index. These go to getPreferences, a store separate from the shared
     * AudioActivity file that holds the modes.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        int listTop;
        View itemView = getListView().getChildAt(0);
        listTop = itemView == null ? 0 : itemView.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist() {
        // Is the player active and are we on the same playlist?
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Only a reported PHONE_TYPE_NONE means no telephony; a null TelephonyManager counts as having
     * it.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text in priority order. First comes the service's now-playing text, unless
     * it is the no-track string, plus a shareable URI. Next is the playlist's current item through
     * getTrackLabel. Last is a listening_to line with the action bar title. Both the share action
     * provider and the share menu item use this.
     */
    private Intent createShareIntent() {
        // Share what you are listening to / something you might like to listen to
        String shareText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            // What are we listening to?
            String currentTitle = audioService.getNowPlayingText();
            if (currentTitle != null && currentTitle.length() > 0 && !currentTitle.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, currentTitle);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.hasShareableUri()) {
                if (shareText.length() > 0) shareText += " ";
                shareText += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // What does the playlist say is current item even if we're not playing?
            AudioItem audioItem = playlist.getCurrentItem();
            shareText = getTrackLabel(audioItem);
        }
        // Fall back to something simple if we have nothing else
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    private void showRefreshProgress() {
        if (refreshMenuItem == null) {
            // If we haven't created the menu items yet, set the flag that will start the progress indicator when we do
            refreshInProgress = true;
        } else {
            // Once the action view shows the indicator, the pending flag is cleared so
            // onCreateOptionsMenu won't show it again.
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }        
    }

    /**
     * Clears the pending flag as well, so a menu created later does not restart the indicator.
     * onStop and the playlist manager receiver call this.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Refreshes the title, time and buttons only when the service is playing this playlist. A
     * position of -1 shows 0:00, and without a current track the time shows 0:00 too. The buttons
     * follow audioService.isPlaying().
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            // Show track title
        	if (audioService.hasCurrentTrack()) {
	            if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
	            int position = audioService.getPosition();
	            if (position != -1) {
	                setCurrentTimeText(TimeFormatter.format(position));
	            } else {
	            	setCurrentTimeText("0:00");
	            }
	            if (audioService.isPlaying() && currentTimeView != null) {
	                // Scheduling needs the time view, which setCurrentTimeText has just tried to
	                // find; while the service isn't playing, nothing is posted.
	                currentTimeView.postDelayed(updateTimeRunnable, 1000);
	            }
        	} else {
        		setCurrentTimeText("0:00");
        	}
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Asks the playlist manager to save this.playlist to Radio43822_playlist.json. The playlist is
     * registered as the manager's current one before the request is sent.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43822.PlaylistManager.action.SAVE", null,
                this, Radio43822_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43822_playlist.json");
        Radio43822_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play hands this playlist to the service and starts at its
     * current index, or 0 without a playlist, with player type 3. Pause and stop send the
     * service's own actions. Prev and next go to the service when it plays this playlist.
     * Otherwise they move this playlist's index and redraw the list, or show a toast when there is
     * no playlist.
     */
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                	audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.trackEvent("Radio", "Play", "Radio43822");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE, starting from the mode getShuffleMode
                // reports.
                if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. The current mode is read
                // from the REPEAT_MODE preference, which setRepeatMode writes as a constant name.
                // With nothing stored the cycle starts from OFF, so the first press selects
                // ONE_TRACK.
                switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Turns a context-menu choice into a playlist index, listOffset plus the item id (the row
     * position given in onCreateContextMenu), and dispatches on the group id. An item id of -1, or
     * an unknown group, goes to the superclass. Every matched group returns true, even when its
     * checks stopped it from acting.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        // Click actions
        if (item.getItemId() != -1) {
            int offset = item.getItemId();
            int index = listOffset + offset;
            Intent intent;
            switch (item.getGroupId()) {

                // Actions targeted at audio items
                case MENU_TT_SET_RINGTONE:
                    // Each platform action is checked against its enable flag again, so a disabled
                    // type does nothing even if it is chosen.
                    if (ringtoneEnabled) setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case MENU_TT_SET_NOTIFICATION_SOUND:
                    if (notificationSoundEnabled) setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case MENU_TT_SET_ALARM_SOUND:
                    if (alarmSoundEnabled) setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
                case MENU_TT_SHARE:
                    // Builds a plain-text send intent from getTrackLabel for the chosen row; a
                    // missing playlist or item shows a toast and starts nothing.
                    if (shareEnabled) {
                        // Share the selected track
                        String shareText = "";
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                shareText = getTrackLabel(audioItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) startActivity(intent);
                    }
                    break;

                case MENU_TT_GET_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // Only records the item and opens the progress dialog; onPrepareDialog
                            // starts the actual lookup for pendingTrackInfoItem.
                            pendingTrackInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                case MENU_TT_CACHE_FOR_LATER:
                	if (playlist != null) {
                    	AudioItem audioItem = playlist.getItem(index);
                    	// Only downloadable, non-live items are cached. With the cache service
                    	// bound, the download starts directly with autoplay off; otherwise a
                    	// DOWNLOAD intent with AUTOPLAY false starts the service.
                    	if (audioItem != null && audioItem.isDownloadable() && ! audioItem.getTrackType().isLiveStream()) {
                    		if (audioCacheService != null) {
                    			// Start caching
                    			audioCacheService.downloadAudio(audioItem.getUri(), false, false);
                    		} else {
                        		// Start the cache service
                    			intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    	        intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI",  audioItem.getUri());
                    	        intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY",  false);
                    	        startService(intent);    			
                    		}
                    	}
                	}
                	break;
                
				case MENU_CC_RESET_PLAY_TIME:
				{
				    // Reset play time to 0, but first we need to stop playing it if we are
                    if (audioService != null && playlist != null) {
                        // If the row is the current track of the playlist the service holds, the
                        // service rewinds and the cached progress for its URI is reset to 0.
                        // Otherwise only the cached progress is reset, and only when the cache
                        // service is bound. The list redraws only when one of these happened.
                        boolean updated = false;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.processRewindRequest();
                            if (audioCacheService != null) audioCacheService.setProgress(playlist.getUri(index), 0);
                            updated = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            updated = true;
                        }
                        if (updated) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
				}
                	break;
				
                // Stop and pause act only on the row that is the current track of the playlist the
                // service holds; other rows are ignored.
                case MENU_CC_STOP:
                    // Stop playing it if we are
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                	break;
                case MENU_CC_PAUSE:
                    // Pause playing it if we are
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                	break;
                case TRACK_MENU_ID:
                case MENU_CC_PLAY:
                	// A tap on a list row reaches the same playTrack path through onListItemClick.
                	playTrack(index);
            		Analytics.trackEvent("Radio", "Play", "Radio43822");
                	break;
                    
                case MENU_TT_CACHE_AND_PLAY_NOW:
                    // Start caching, and play as soon as it is done
                	if (playlist != null) {
                    	AudioItem audioItem = playlist.getItem(index);
                    	// Same checks as caching for later, but the download is requested with
                    	// autoplay true, and a play event is recorded.
                    	if (audioItem != null && audioItem.isDownloadable() && ! audioItem.getTrackType().isLiveStream()) {
                    		if (audioCacheService != null) {
                    			// Start caching
                    			audioCacheService.downloadAudio(audioItem.getUri(), false,  true);
                    		} else {
                        		// Start the cache service
                    			intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    	        intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI",  audioItem.getUri());
                    	        intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY",  true);
                    	        startService(intent);    			
                    		}
                    		Analytics.trackEvent("Radio", "Play", "Radio43822");
                    	}
                	}
                	break;

                case MENU_CC_DELETE_CACHED_COPY:
                	if (playlist != null) {
                    	AudioItem audioItem = playlist.getItem(index);
                    	if (audioItem != null) {
                    		// Deletes the cached copy through the bound cache service, or sends a
                    		// DELETE intent to start the service when it is not bound.
                    		if (audioCacheService != null) {
                    			audioCacheService.deleteAudio(audioItem.getUri());
                    		} else {
                    			intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    	        intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                    	        startService(intent);                    			
                    		}
                    	}
                	}
                	break;
                	
                case MENU_TT_CANCEL_CACHE:
                	// Cancelling needs a bound cache service; unlike the other cache actions, no
                	// intent is sent to start it.
                	if (playlist != null && audioCacheService != null) {
                    	AudioItem audioItem = playlist.getItem(index);
                    	if (audioItem != null) {
                    		audioCacheService.cancelDownload(audioItem.getUri());
                    	}
                	}
                	break;
                	
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
    	
        return handled;
    }


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the screen first, then the playlist. The controls stub is inflated, and the play,
        // pause and stop buttons are wired to onClick. The theme, action bar, context menu and
        // background follow. Saved state restores the track-info fields, the status text and the
        // refresh flags before the playlist is requested or built.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Inflate the audio controls
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
        	viewStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated layout keeps the id it has in its own layout file.
            viewStub.setInflatedId(-1);
        	View layout = viewStub.inflate();
            // A null result hides the stub and skips the title colour.
            if (layout == null) viewStub.setVisibility(View.GONE);
            else {
            	// Set the track title text color
            	TextView textView = (TextView) layout.findViewById(R.id.track_title);
            	if (textView != null) {
	            	try {
						textView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Just leave it default
					}
            	}
            }
        }
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) stopButton.setOnClickListener(this);
        
        Analytics.init(this);
        
        // See if we want to override style
        if (themeId == -1) themeId = ActionBarHelper.getThemeId(this);
        // Set up the Action Bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
        ListView listView = getListView();
		// Register context menu
		registerForContextMenu(listView);

        // Set the background image
        backgroundImageView = (ImageView) findViewById(R.id.background_image);
        if (backgroundImageView != null) BitmapLoader.loadScaledBitmap(backgroundImageView, getResources(), R.drawable.radio43822_background_image);

        // Set overlay background color so we can see text no matter what the background image is
        View frostingView = findViewById(R.id.background_frosting);
    	// 0x7f333333 is ARGB: a dark grey at about half opacity (alpha 0x7f out of 0xff).
    	if (frostingView != null) frostingView.setBackgroundColor(0x7f333333);
    	
        needsListRefresh = false;
        
        long maxAgeMillis = 86400000;	// Max 1 day (24 hours)
        
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// Don't refresh if we show or are getting track info
            if (showingTrackInfo || pendingTrackInfoItem != null) maxAgeMillis = 0;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",  0);
            statusText = savedInstanceState.getString("StatusText");
            // A restored status text goes straight to the title view, so it reappears before the
            // service reports anything.
            if (statusText != null) {
            	setTrackTitle(statusText);
            }

			// If we were in the middle of refreshing the list we need to restart the progress indicator.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // When the manager is idle, an expandable playlist turns on the refresh action and is
        // requested from the manager; the answer arrives through the playlist manager receiver.
        // Otherwise the playlist is built at once from the four resource arrays and shown.
        if (! Radio43822_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio43822_track_types,
                    R.array.Radio43822_track_files);
        	if (playlistExpandable) {
        		needRefreshAction = true;
        	
                requestPlaylistLoad(maxAgeMillis);
        	} else {
                playlist = new PlaylistBuilder(this)
                        .setName("Radio43822/radio_playlist_303239_315366_43822")
                        .addTracks(this, R.array.Radio43822_track_files,
                                            R.array.Radio43822_track_titles,
                                            R.array.Radio43822_track_descriptions,
                                            R.array.Radio43822_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();
                refreshListAdapter(listView);
        	}
        } else {
            // When a load is already running, nothing new is requested. A fresh start recomputes
            // expandability, while a recreation keeps the saved flags. An expansion in progress
            // restarts the progress indicator.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio43822_track_types,
                        R.array.Radio43822_track_files);
                needRefreshAction = playlistExpandable;
            }
			if (Radio43822_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
        }

        // Hardware volume keys adjust the music volume (STREAM_MUSIC).
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.onCreate(this);

        // App initialization
        AppInitializer.init(this);
        
        // Remember the display rotation
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Adds actions for the long-pressed row, using info.position as each item id so
     * onContextItemSelected can add listOffset back. Nothing is added for an invalid index. A null
     * item gets the generic header and no track-info entry, and the ringtone entry also requires
     * telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            // Track specific actions
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
            	menu.setHeaderTitle(audioItem.getTitle());
	            menu.add(MENU_TT_GET_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
            	menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
			
	        // Platform actions
			if (ringtoneEnabled && hasTelephony()) menu.add(MENU_TT_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationSoundEnabled) menu.add(MENU_TT_SET_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmSoundEnabled) menu.add(MENU_TT_SET_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			
			// Share
			if (shareEnabled) menu.add(MENU_TT_SHARE, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * The track-info dialog keeps its inflated view in trackInfoView so onPrepareDialog can fill
     * it. The getting-info dialog is an indeterminate progress dialog with a cancel listener.
     * Unknown ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog progressDialog;
	    switch (id) {
	    case DIALOG_TRACK_INFO:
	        LayoutInflater factory = LayoutInflater.from(this);
	        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
	        Dialog trackInfoDialog = new AlertDialog.Builder(Radio43822.this)
		        .setTitle(R.string.track_info_dialog_title)
		        .setView(trackInfoView)
		        .setPositiveButton(android.R.string.ok, new RadioFlagClickListener(this))
		        .setOnCancelListener(new RadioFlagCancelListener(this))
		        .create();
	        return trackInfoDialog;
	    case DIALOG_ABOUT:
	    	return DialogHelper.createDialog(this);
	        
	    case DIALOG_GETTING_TRACK_INFO:
	        progressDialog = new ProgressDialog(this);
	        progressDialog.setMessage(getString(R.string.getting_track_info));
	        progressDialog.setIndeterminate(true);
	        progressDialog.setOnCancelListener(new RadioCancelTaskListener(this));
	    	return progressDialog;
	    }
	    return super.onCreateDialog(id);
    }

    /**
     * The share item gets a ShareActionProvider fed by createShareIntent when shareAvailable is
     * set; otherwise it is removed. The refresh item is kept only when needRefreshAction is set,
     * and a progress request made before the menu existed is shown now. Otherwise refreshMenuItem
     * is cleared, so the progress methods leave the menu alone.
     */
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // Set up share history (which will update the share intent)
        if (shareAvailable) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareMenuProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                shareMenuProvider.setShareHistoryFileName("share_history.xml");
                shareMenuProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
		ActionBarHelper.addMenuItems(inflater, menu);

		// Show refresh action only if needed
		if (needRefreshAction) {       
	        refreshMenuItem = (MenuItem) menu.findItem(R.id.refresh);
	        // Start the progress indicator if a refresh was requested before the menu existed
	        if (refreshInProgress) showRefreshProgress();
		} else {
	        // Remove refresh icon
			refreshMenuItem = null;
	        menu.removeItem(R.id.refresh);
		}
		
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track-info task, drops the pending item and the service reference, and detaches
     * the background drawables so the view no longer holds the bitmap.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
		if (trackInfoTask != null) {
		    trackInfoTask.cancel(true);
		    trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		this.audioService = null;
        if (backgroundImageView != null) {
            backgroundImageView.setImageDrawable(null);
            backgroundImageView.setBackgroundDrawable(null);	// Just in case we assigned it
            backgroundImageView = null;
        }
    }

    /**
     * Plays the tapped row at listOffset + position; a negative index is ignored, but the
     * superclass is still called.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // User selected an item
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Radio", "Play", "Radio43822");
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handles this activity's own items first. Anything left unhandled goes to ActionBarHelper
     * (main menu and Home/Up) and then to the superclass. The shuffle items leave handled false,
     * so they also pass on after changing the mode. The repeat items act only when a playlist
     * exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Handle our own items before passing it off to what would otherwise handle it
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

	        case R.id.shuffle_mode_on:
	            setShuffleMode(PlaylistMode.SHUFFLE, null);
	            break;
	
	        case R.id.shuffle_mode_off:
	            setShuffleMode(PlaylistMode.SEQUENTIAL, null);
	            break;
	
			case R.id.repeat_mode_off:
	            if (playlist != null) {
		            setRepeatMode(RepeatMode.OFF, null);
		            handled = true;
	            }
	            break;
	
			case R.id.repeat_mode_single:
	            if (playlist != null) {
		            setRepeatMode(RepeatMode.ONE_TRACK, null);
		            handled = true;
	            }
	            break;
	
			case R.id.repeat_mode_all:
	            if (playlist != null) {
		            setRepeatMode(RepeatMode.ALL_TRACKS, null);
		            handled = true;
	            }
	            break;
	
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
	            
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
            	break;
            	
            case R.id.refresh:
                // The list position is saved first, so refreshListAdapter can restore it after the
                // expansion finishes.
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio43822");
                Analytics.trackEvent("Radio", "Refresh", null);
                handled = true;
                break;
        }
        if (!handled) handled = ActionBarHelper.handleMenuItem(this, item); // Handle main menu and Home/Up button   
        if (!handled) handled = super.onOptionsItemSelected(item);
        return handled;
    }

    /**
     * Persists the list position each time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Save our current position in preferences
        saveListPosition();
        retainingConfiguration = false;
    }

    /**
     * Fills a dialog each time it is shown. For track info, the title or a placeholder is set
     * first. Then artist, album, year, shoutcast and description each show their heading, divider
     * and text only when non-empty, and hide all three otherwise. For the getting-info dialog, the
     * lookup for pendingTrackInfoItem starts here. DialogHelper prepares the about dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Set track info
            TextView titleText;
            TextView textView;
            View headerView;
            View lineView;
            // Nothing is filled unless showingTrackInfo is set and the view exists.
            if (showingTrackInfo && trackInfoView != null) {
                titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) titleText.setText(trackInfoTitle);
                    else titleText.setText(getString(R.string.track_has_no_title));
                }

                headerView = trackInfoView.findViewById(R.id.artist_heading);
                lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headerView != null) headerView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) headerView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                headerView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headerView != null) headerView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) headerView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                headerView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headerView != null) headerView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) headerView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headerView != null) headerView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) headerView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                headerView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headerView != null) headerView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // Posted to run on the scroll view's queue after this method returns, once
                        // the new description text is in place.
                        if (scrollView != null) scrollView.post(new RadioScrollRunnable2(this, scrollView));
                    }
                } else {
                    if (headerView != null) headerView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem trackInfoItem = pendingTrackInfoItem;
            if (trackInfoItem != null) {
                // Picks the lookup by item kind. A live stream uses RemoteInfoTask on its URI, an
                // asset uses AssetInfoTask on a file descriptor from the app assets, and anything
                // else uses TrackInfoLoader on its URI. Each task is kept in trackInfoTask so
                // onDestroy can cancel it.
                if (trackInfoItem.getTrackType().isLiveStream()) {
                    pendingTrackInfoItem = trackInfoItem;
                    RadioTrackInfoListener listener = new RadioTrackInfoListener(this, trackInfoItem);
                    RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
                    trackInfoTask = remoteInfoTask;
                    remoteInfoTask.execute(new String[] { trackInfoItem.getUri() });
                } else {
                    pendingTrackInfoItem = trackInfoItem;
                    RadioMediaMetadataListener listener = new RadioMediaMetadataListener(this, trackInfoItem);
                    if (trackInfoItem.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                        trackInfoTask = assetInfoTask;
                        try {
                        	String fileName = trackInfoItem.getUri();
                        	String folder = playlist != null ? playlist.getFolder() : null;
                        	// An asset path gets the playlist folder as a prefix: folder radio and
                        	// URI a.mp3 give radio/a.mp3. A null or empty folder leaves the URI as
                        	// it is.
                        	if (folder != null && !"".equals(folder)) fileName = folder + "/" + fileName;
                        	AssetFileDescriptor afd = getAssets().openFd(fileName);
							assetInfoTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							// If the asset cannot be opened, the task and the pending item are
							// cleared and an error runnable is posted to the handler.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
				            if (handler != null) handler.post(new RadioErrorTrackInfoRunnable(this, trackInfoItem));
						}
                    } else {
                        TrackInfoLoader trackInfoLoader = new TrackInfoLoader(listener);
                        trackInfoTask = trackInfoLoader;
                        trackInfoLoader.execute(new String[] { trackInfoItem.getUri() });
                    }
                }
            } else {
                // With no pending item, a toast runnable is posted and an analytics error event is
                // recorded.
                if (handler != null) handler.post(new RadioTrackInfoToastRunnable(this));
                Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ABOUT) {
        	DialogHelper.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

   /**
    * Runs only for an expandable playlist. A stored EXPANDED status triggers a new expansion,
    * SAVED triggers a load with a one-day max age, and any other status does nothing.
    */
   @Override
    protected void onRestart() {
        // If the playlist is expandable, check again
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
    	    PlaylistStatus status = Radio43822_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Kept until onResume, which applies it to the list.
        super.onRestoreInstanceState(savedInstanceState);
        // Restore List state
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // Restore listview's scroll position
        if (listState != null) {
            // Applied once and then cleared, so later resumes without saved state keep the current
            // scroll.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause sets the
        // flag back to false.
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves under the keys that onCreate and onRestoreInstanceState read back. The track-info
        // scroll offset is saved only while that dialog is showing, and the pending item only when
        // one exists.
        super.onSaveInstanceState(outState);
        // Save List state
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
        	View scrollView = (View) trackInfoView.findViewById(R.id.scrollview);
        	if (scrollView != null) {
        		trackInfoScrollY = scrollView.getScrollY();
        		outState.putInt("TrackInfoScrollY", trackInfoScrollY);
        	}
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Save whether or not we need to restart the list refresh progress
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service, sending START with player type 3, unless it is already bound or
     * binding. Then it registers the audio, ringtone and playlist manager receivers. Each receiver
     * field is null after onStop, so each is registered once per start. It ends by refreshing the
     * now-playing display.
     */
    @Override
    protected void onStart() {
        // Called when the activity is going to be shown.
        // Notice that onResume() is not called until the activity is actually visible.
        super.onStart();

        ActivityTracker.onStart(this);

        // Apply the action bar theme
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        
        playbackType = PodcastPreferences.getPlayerType(this);

        if (! serviceBound && ! serviceBinding) {
        	// Set before bindService, so playTrack does not start a second bind while this one is
        	// pending.
        	serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev315366.app303239.audio.action.START",
                                        null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        
		if (audioServiceReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Radio43822$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
		}

		if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            setRingtoneReceiver = new Radio43822$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.mivorio.dev315366.app303239.Radio43822.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303239.Radio43822.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303239.Radio43822.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303239.Radio43822.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303239.Radio43822.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            playlistManagerReceiver = new Radio43822$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);            	
            }
		}

        updateNowPlaying();
		Analytics.startSession(this, "Radio");
    }

    /**
     * Saves an expandable playlist unless the manager is already saving. It cancels the ringtone
     * task, unbinds the audio service, and unregisters the three receivers, nulling each so
     * onStart can register it again. The cached title and seek bar views are dropped and the
     * refresh indicator is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        
        if (playlistExpandable && ! Radio43822_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        
        if (saveAsRingtoneTask != null) {
            saveAsRingtoneTask.cancel(true);
            saveAsRingtoneTask = null;
        }

        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        trackTitleView = null;  // Release text view when it is hidden
        seekBar = null;         // Release our seek bar when it is hidden
        hideRefreshProgress();
        
        ActivityTracker.onStop(this);
		Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }
}
