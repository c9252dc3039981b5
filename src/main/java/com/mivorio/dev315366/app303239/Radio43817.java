/*
 * Activity that lists one radio playlist and drives playback through a bound AudioService, with
 * cache downloads through AudioCacheService, sharing, sound assignment and track-info dialogs.
 * onCreate either builds the playlist at once from resource arrays or, unless the manager is
 * already busy, asks Radio43817_PlaylistManager to load a saved copy. The manager's broadcasts
 * then install the playlist through the receiver classes. onStart binds the audio service and
 * registers three receivers; onStop saves the playlist, unbinds and unregisters them, so
 * service-driven updates arrive only while the activity is started. playlist, audioService,
 * seekBar, statusText and needsSync are shared with those receivers.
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

public class Radio43817 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared by all instances; onCreate uses it to pick the action bar style for the "list" key.
     */
    private final static ThemeHelper listStyler = new ThemeHelper();

	// Dialogs
	private static final int DIALOG_ABOUT = 0;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GET_TRACK_INFO = 3;
	
	// Store a single Toast to prevent them piling up.
	private Toast statusToast = null;
	
	/**
	 * Last text given to setTrackTitle, kept even when no title view exists. Receivers compare it
	 * with no_track, and onSaveInstanceState stores it.
	 */
	String statusText;

	// Bound to the audio service
	protected AudioService audioService;
    protected AudioCacheService audioCacheService;
	protected boolean cacheServiceBound;
	/**
	 * Cleared in onStop after unbinding; while it is false, playTrack and onStart request a new
	 * binding.
	 */
	boolean isServiceBound = false;
    /**
     * Together with isServiceBound, this stops onStart from binding a second time while a request
     * from playTrack or an earlier onStart is pending; onStop clears it.
     */
    private boolean bindPending = false;  // Set when the service binding is requested.

	// Theme index used for the action bar.
	int themeIndex = -1;
	
	private ImageView backgroundImage;

	// Playback control buttons
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	// Source type read from the preferences.
	private PlayerType sourceType = PlayerType.STREAM;

	// The current playlist
	Playlist playlist;

	// Context menu flags
	private boolean ringtoneEnabled = false;
	/**
	 * These flags and ringtoneEnabled above decide which entries onCreateContextMenu adds and
	 * which groups onContextItemSelected acts on; only sharing starts enabled.
	 */
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of attaching a
     * ShareActionProvider to it.
     */
    private boolean shareActionEnabled = false;
    
	/**
	 * Used by onPrepareDialog to post error reports, so they run after dialog preparation has
	 * returned.
	 */
	private final Handler uiHandler = new Handler();

	// ListView state

	private Parcelable listState;

	// Menus

	private MenuItem refreshItem;
	/**
	 * Set when showProgress runs before the refresh menu item exists; onCreateOptionsMenu shows
	 * the spinner once the item is found, and the flag survives recreation through the saved
	 * state.
	 */
	private boolean progressPending;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item; it is set for expandable playlists and
	 * saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Set by onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Asks populateList to start row 0 when the service is idle, or stopped on a different
	 * playlist; onCreate clears it, and populateList clears it after acting once.
	 */
	boolean needsSync;
	/**
	 * Display rotation recorded at the end of onCreate; it stays -1 if no display is returned.
	 */
	private int lastRotation = -1;
    /**
     * True when the resource arrays describe a playlist that the manager must expand. It controls
     * the refresh item, the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Added to adapter positions for list clicks and context menus; with the default 0, row 3
     * means playlist index 3.
     */
    private int playlistOffset;         // Offset between list positions and playlist indexes.
	boolean timeHidden = false;
	
	// The progress ticker and its controlling handler.

	ProgressTimer progressTicker;
	/**
	 * progressTicker wraps a ToggleVisibilityTask: stopBlinkingTime starts it and
	 * startBlinkingTime stops it. progressUpdater is posted on the time view one second after
	 * refreshPlaybackUi finds the service playing.
	 */
	Runnable progressUpdater;

	// Seek bar and times

	SeekBar seekBar;
	/**
	 * Looked up on first use by setTimeText; stopBlinkingTime does nothing while it is still null.
	 */
	TextView timeCurrentView;
    /**
     * Looked up on first use by setTrackTitle. playTrack and onStop clear it, which also makes
     * refreshPlaybackUi rewrite the title from the service.
     */
    private TextView trackTitleView;

	// Service connections

	private ServiceConnection playbackConnection;
    private ServiceConnection cacheConnection;

    // Asynchronous tasks

    CacheRefreshTask2 downloadTask;
    /**
     * Set by onPrepareDialog for DIALOG_GET_TRACK_INFO, and cancelled and dropped in onDestroy.
     */
    TrackInfoTask trackInfoTask;                    // Get track information in the background.
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheRefreshTask2 loadTask;

    // Items for the track info dialog. These are saved to the instance state.

	AudioItem pendingTrackItem;
	/**
	 * Results of the last track-info lookup, which onPrepareDialog shows for DIALOG_TRACK_INFO and
	 * onCreate restores; any null or empty field hides its section of the dialog.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoDescription;
    String trackInfoShoutcast;
	/**
	 * Scroll offset of the dialog's scroll view, captured in onSaveInstanceState only while the
	 * dialog is showing.
	 */
	int trackInfoScrollY;
	/**
	 * Inflated when DIALOG_TRACK_INFO is created and null before that; onPrepareDialog and
	 * onSaveInstanceState skip their work while it is null.
	 */
	private View trackInfoView;

    // Receivers

    private Radio43817$AudioServiceReceiver audioServiceReceiver;
    /**
     * Each receiver, like audioServiceReceiver above, is created and registered in onStart only
     * while its field is null, and is unregistered and nulled in onStop, so at most one of each is
     * registered.
     */
    private Radio43817$SetRingtoneReceiver ringtoneReceiver;
    private Radio43817$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * The connections and the progress tasks are built once here and hold this activity, so they
	 * can be reused across every onStart and onStop bind cycle.
	 */
	public Radio43817() {
        playbackConnection = new RadioServiceConnection2(this);
        cacheConnection = new CacheServiceConnection6(this);

        progressTicker = new ProgressTimer(new ToggleVisibilityTask(this));
        progressUpdater = new UpdateProgressTask(this);
	}

    /**
     * Builds the "listening to" text for an item. With a title, any artist, album and year follow
     * in parentheses, separated by ", ", then the URI if it is shareable. Example: title "Song",
     * artist "A", no album, year "1999" gives "Song (A, 1999)". A null item passes an empty track
     * to listening_to.
     */
    private String describeItem(AudioItem item) {
        String track = "";
        if (item != null) {
            track = item.getTitle();
            // An item without a title falls back to its URI and gets neither metadata nor the
            // shareable URI appended.
            if (track == null || track.length() == 0 ) {
                track = item.getUri();
                if (track == null || track.length() == 0 ) {
                    track = "";
                }
            }
            else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasArtist || hasAlbum || hasYear) {
                    track += " (";
                    if (hasArtist) {
                        track += artist;
                        if (hasAlbum) {
                            track += ", " + album;
                        }
                        if (hasYear) {
                            track += ", " + year;
                        }
                    } else if (hasAlbum) {
                        track += album;
                        if (hasYear) {
                            track += ", " + year;
                        }
                    } else if (hasYear) {
                        track += year;
                    }
                    track += ")";
                }
                // The shareable URI is joined to any earlier text by a single space.
                if (item.hasShareableUri()) {
                    if (track.length() > 0) {
                        track += " ";
                    }
                    track += item.getUri();
                }
            }
        }
        else {
            track = "";
        }
        return getString(R.string.listening_to, track);
    }

	/**
	 * Hands a playlist item to SetRingtoneService as a ringtone, notification or alarm sound after
	 * checking storage, playlist, item, stream type and phone support. Each failed check shows a
	 * long toast and starts nothing. ringerType must be one of the three RingtoneManager types,
	 * because getSoundTypeName throws for any other value.
	 */
	private void setAsSound(int listIndex, int ringerType) {

		// We can't do anything without external storage.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			AudioItem item = null;

			if (playlist != null) {
				if (playlist.isValidIndex(listIndex)) {
                    item = playlist.getItem(listIndex);
				}

				if (item != null) {
					// A live stream cannot become a sound, and a ringtone needs a phone radio;
					// isPhoneAvailable is false only when TelephonyManager reports no phone type.
					if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringerType)), Toast.LENGTH_LONG).show();
					}
					else if (!isPhoneAvailable() && ringerType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						// The service gets the item, the playlist's folder and the type; the
						// ringtone receiver registered in onStart listens for its result actions.
						Intent i = new Intent(Radio43817.this, SetRingtoneService.class);
						i.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_ITEM", item);
                        i.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						i.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_TYPE", ringerType);
						startService(i);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringerType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON file, passing maxAge as MAX_AGE_MILLISECS.
	 * onCreate passes 0 when track info is being restored and 24 * 60 * 60 * 1000 = 86400000
	 * otherwise, the same value onRestart uses.
	 */
	private void loadPlaylist(long maxAge) {
        Intent i = new Intent("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager.action.LOAD", null, this, Radio43817_PlaylistManager.class);
        i.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43817_playlist.json");
        i.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(i);
	}

	/**
	 * Update the UI with the track titles.
	 */
	void populateList(ListView lv) {

        // Without a ListView nothing happens here, including the sync below.
        if (lv != null) {

            // Create the adapter, or hand the current playlist to the existing one.

            if (getListAdapter() == null) {
                // The first call creates the adapter; later calls, such as one from each playlist
                // broadcast, keep it and swap in the current playlist.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43817));
            }
            else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            // Restore the list position saved in onPause.

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null) {
                int position = prefs.getInt("listIndex", 0);
                int offset = prefs.getInt("listTop", 0);

                // Values saved by savePlaybackState under listIndex and listTop; both default to
                // 0, which shows the top of the list.
                getListView().setSelectionFromTop(position, offset);
            }

            // If a sync was requested, start playing this list when the service is not playing it.

            if (needsSync && playlist != null && audioService != null) {
                // matches rather than identity: a reloaded copy of the same playlist still counts
                // as the service's playlist.
                boolean isAudioServicePlaylist = playlist.matches(audioService.getPlaylist());
                // Start from row 0 when the service is idle, or when it is stopped on a different
                // playlist. Clearing needsSync afterwards makes this a one-time action per
                // request.
                if (audioService.isIdle() || (audioService.isStopped() && !isAudioServicePlaylist)) {
                    playTrack(0);
                }
                needsSync = false;
            }
        }
	}

	/**
	 * Sets the shuffle mode on the activity's playlist and on the service's playlist, which may be
	 * the same object, and stores it under PLAYLIST_MODE. A toast appears only for a non-empty
	 * message, and the menu handlers pass null to stay silent.
	 */
	private void applyPlaylistMode(PlaylistMode mode, String message) {

		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist audioServiceList = null;
		if (audioService != null) {
			audioServiceList = audioService.getPlaylist();
		}
		if (audioServiceList != null) {
			audioServiceList.setPlaylistMode(mode);
		}
		
		// Save the state so when we start up next time it's like we never left.
		
		SharedPreferences prefs =
			getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showStatus(message);
		}
	}

	/**
	 * Same pattern for repeat. onClick's repeat toggle reads REPEAT_MODE back from these
	 * preferences, so this write is what advances the OFF, ONE_TRACK, ALL_TRACKS cycle.
	 */
	private void applyRepeatMode(RepeatMode mode, String message) {

		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// Save the state so when we start up next time it's like we never left.
		
		SharedPreferences prefs =
			getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showStatus(message);
		}
	}

	/**
	 * Reuses one Toast, so quick successive messages replace its text instead of queueing more
	 * toasts; null or empty messages are ignored.
	 */
	private void showStatus(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Update play/pause buttons for the given state.
	 */
	void updatePlayPauseButtons(boolean audioServiceIsPlaying) {

		// Example: if the service is playing another playlist, showPause is false and play stays
		// visible even though audio is playing.
		boolean showPause = audioServiceIsPlaying && isPlayingThisPlaylist();

		// Toggle play/pause button visibility.

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}		
	}

	// Whether the given audio URI has a cached file on disk.
	boolean isCached(String uri) {
		// The cache service maps the URI to a file path that is then checked on disk; the result
		// is false while the cache service is unbound or the URI is empty.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Play the given track (note: by position, not by item id).
	 */
	void playTrack(int position) {
		// The index is set first, so the service receives a playlist that already points at the
		// chosen track.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// getListAdapter must be non-null here, so callers rely on populateList having run.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Autoplay is switched off, and the play intent with TRACK_INDEX is what starts the
			// track.
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, Radio43817.this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", position);
			startService(intent);

			// Set up the UI for the track we want to play.
            trackTitleView = null;

            // When unbound, the same play intent also binds the service, and bindPending keeps
            // onStart from binding again; when bound, the UI refreshes at once.
            if (!isServiceBound) {
                bindPending = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                // If the track being played is the current playlist, update the UI
                refreshPlaybackUi();
            }
		}
	}

	/**
	 * Looks the time view up on first use; text is dropped if the layout has no such view.
	 */
	void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Callers must pass one of the three RingtoneManager types; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int ringerType) {
		switch (ringerType) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringerType);
		}
	}


    /**
     * statusText is updated even when no title view exists, so saved state and the receivers see
     * the latest text.
     */
    void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView== null) {
            trackTitleView= (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    // Stop blinking the current time and make sure it is visible.
    void stopBlinkingTime() {
        // Calls progressTicker.start() and forces the time visible, while startBlinkingTime calls
        // stop(); it does nothing until setTimeText has found the time view.
        if (progressTicker != null && timeCurrentView != null) {
            progressTicker.start();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startBlinkingTime() {
        if (progressTicker != null) {
            progressTicker.stop();
        }
    }

    /**
     * Also finds the seek bar again after onStop cleared the field, then zeroes both the bar and
     * the time text.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Carry the audio service's playback state over to the given playlist and hand it to the service.
     */
    void migratePlaylistState(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                // The service's list is left as it is when it equals the activity's current
                // playlist. Otherwise it must match the new playlist, or the method returns
                // without touching the service.
                Playlist.prepareComparison();
                if (!audioServicePlaylist.isEqualTo((Object) playlist)) {
                    if (!audioServicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The audio service is playing this playlist; point the new one at the playing track.
                    int selectedIndex = audioServicePlaylist.getCurrentIndex();
                    // The service's index is used only if it points at the service's current item.
                    // Otherwise that item is looked up in the new list, first as an item and then
                    // by URI. Example: the playing item, found at index 2 of the new list, gives
                    // 2; if it is not found, -1 fails isValidIndex and the index is left
                    // unchanged.
                    if (selectedIndex == -1
                            || !AudioItem.isSameItem(audioServicePlaylist.getItem(selectedIndex), audioService.getCurrentItem())) {
                        AudioItem selectedItem = audioService.getCurrentItem();
                        if (selectedItem != null) {
                            selectedIndex = newPlaylist.indexOf(selectedItem);
                            if (selectedIndex == -1) {
                                // Not found by item, so find by URI.
                                selectedIndex = newPlaylist.indexOfUri(selectedItem.getUri());
                            }
                        }
                        else {
                            selectedIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(selectedIndex)) {
                        newPlaylist.setCurrentIndex(selectedIndex);
                    }
                }
                // The playback state is copied whenever the service had a playlist; a service
                // without one simply receives the new list.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // setPlaylist is always followed by refresh, the same order every caller in this class
            // uses.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Builds a named playlist with no tracks added and publishes it through the manager's static
     * setter. It then asks the manager to fill it from the four resource arrays and save the
     * result to the JSON file. The spinner stays until the PLAYLIST_EXPANDED or expand-error
     * broadcast hides it.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio43817_PlaylistManager.class);

        Playlist p = new PlaylistBuilder(this)
                .setName("Radio43817/radio_playlist_303239_315366_43817")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (p != null) {
            Radio43817_PlaylistManager.setPlaylist(p);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43817_track_files);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43817_track_titles);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43817_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43817_track_types);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43817_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showProgress();
        }
        else {
            // A null build is reported, and the list is still populated with whatever playlist is
            // current.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            populateList(getListView());
        }
	}

    /**
     * The playlist's own mode wins, then the service's, then SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode result = null;
        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                result = audioService.getPlaylistMode();
            }
            else {
                result = PlaylistMode.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * Stores the first visible row and its pixel top, so populateList can restore the exact scroll
     * position. Example: row 5 scrolled 12 px up saves listIndex 5 and listTop -12. The player
     * state and current index are saved too when a playlist exists.
     */
    private void savePlaybackState() {

        // Save the currently-visible ListView position and the playlist state.
        int position = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child view, so the offset falls back to 0.
        int offset = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", offset);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Compares with matches rather than identity. Always false while the service is not
     * bound.
     */
    final boolean isPlayingThisPlaylist() {
        boolean result = false;
        if (audioService != null && playlist != null) {
            result = playlist.matches(audioService.getPlaylist());
        }
        return result;
    }

    private boolean isPhoneAvailable() {
        boolean result = true;
        // If the telephony service is unavailable, a phone is assumed to be present.
        TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephony != null) {
            result = telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return result;
    }

    /**
     * Prefers the service's now-playing text plus its shareable URI, then this playlist's selected
     * item, then the action bar title. The first branch applies whenever the service has a current
     * track, even one from another playlist.
     */
    private Intent buildShareIntent() {
        String track = "";

        // If something is playing, describe it
        if (audioService != null && audioService.hasCurrentTrack()) {
            // The no_track placeholder is not shared as a title; a shareable URI can still be
            // added below.
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 &&  !(trackTitle.equals(getString(R.string.no_track)))) {
                track = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.hasShareableUri()) {
                    if (track.length() > 0) {
                        track += " ";
                    }
                    track += item.getUri();
                }
            }
        }
        else {
            // Otherwise describe the selected item of this playlist, if any.

            if (playlist != null && playlist.getCurrentIndex() != -1) {
                // describeItem is used only when the playlist has a current index other than -1.
                track = describeItem(playlist.getCurrentItem());
            }
        }

        // Set up the default text if we still don't have anything.
        if (track.length() == 0) {
            track = getString(R.string.listening_to, ActionBarHelper.getTitle(Radio43817.this, themeIndex));
        }

        Intent result = new Intent(Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, track);
        return result;
    }

    /**
     * Shows the indeterminate spinner in the refresh item, or defers it through progressPending
     * until onCreateOptionsMenu finds the item.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    /**
     * Always clears progressPending, so a deferred spinner is cancelled as well.
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Pulls title, position and play state from the service only when it plays this playlist;
     * otherwise nothing changes. The title is rewritten only when trackTitleView is null, that is,
     * after playTrack or onStop cleared it.
     */
    final void refreshPlaybackUi() {

        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {

                // Show the service's now-playing text if the title view isn't set up yet.

                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                // Show the current position if it is known.

                int duration = audioService.getPosition();
                // duration holds the service position; -1 is shown as 0:00.
                if (duration != -1) {
                    setTimeText(TimeFormatter.format(duration));
                }
                else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        // The updater is posted once, one second out, and only while the service
                        // reports it is playing.
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }

            }
            else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist goes to the manager through its static setter before the service starts, since
     * the intent carries only the file name.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager.action.SAVE", null, this, Radio43817_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43817_playlist.json");
        Radio43817_PlaylistManager.setPlaylist(playlist);
        startService(saveIntent);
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
	 * Called when one of the buttons is pressed.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			// Play hands the service this playlist and its current index, or 0 without a playlist,
			// with PLAYER_TYPE 3, the same type onStart binds with.
			if (id == R.id.play) {
				if (audioService != null) {
                    audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent i = new Intent(audioService.getPlayAction(), null, Radio43817.this, audioService.getClass());
					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					i.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", index);
					i.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
					startService(i);

					Analytics.trackEvent("Radio", "Play", "Radio43817");
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, Radio43817.this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, Radio43817.this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// If the audioService is playing, pass a Previous intent on to it. Otherwise, if a playlist is available,
				// move to the previous audio item in the list and do nothing else. If no playlist is available,
				// display an error.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, Radio43817.this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				// If the audioService is playing, pass a Next intent on to it. Otherwise, if a playlist is available,
				// move to the next audio item in the list and do nothing else. If no playlist is available,
				// display an error.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, Radio43817.this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.advance(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Toggle shuffle on and off.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					// Any mode other than SEQUENTIAL counts as shuffle here and toggles back to
					// SEQUENTIAL.
					applyPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					applyPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
            } else if (id == R.id.indicator_repeat_box) {
                // Toggle repeat mode.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                // The stored mode, defaulting to OFF, advances one step: OFF to ONE_TRACK, to
                // ALL_TRACKS, back to OFF. valueOf throws if the stored text is not a RepeatMode
                // name.
                switch (mode) {

                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;

		// onCreateContextMenu stores the adapter position as the item id and the action as the
		// group id; adding playlistOffset turns it into a playlist index, so row 2 with offset 0
		// means index 2.
		int listIndex = (int)item.getItemId();

		// An id of -1 is left entirely to the superclass.
		if (listIndex != -1) {
            listIndex += playlistOffset;
			result = true;
			switch (item.getGroupId()) {
				// onCreateContextMenu in this class adds groups 1, 2, 3, 4 and 6; each group is
				// handled here by number.
				case 1:
					// The flag is checked again here as well as when the menu is built.
					if (ringtoneEnabled) {
						setAsSound(listIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setAsSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setAsSound(listIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareEnabled) {
						Intent shareIntent = null;

						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(listIndex);
							if (audioItem != null) {
                                String description = describeItem(audioItem);
								if (description.length() == 0) {
									description = getString(R.string.listening_to, ActionBarHelper.getTitle(Radio43817.this, themeIndex));
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, description);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (shareIntent != null) {
							startActivity(shareIntent);
						}

					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							// Set up the dialog and watch for cancelation.
							pendingTrackItem = audioItem;
							// onPrepareDialog reads pendingTrackItem to choose and start the
							// lookup, and onSaveInstanceState keeps it across recreation.
							showDialog(DIALOG_GET_TRACK_INFO);
						}
					}
					break;
				case 11:
					// Download and play.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						// Only downloadable, non-live items qualify. A bound cache service is
						// called directly; otherwise an intent with AUTOPLAY true starts the cache
						// service.
						if (audioItem != null &&  audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadAudio(audioItem.getUri(), false, true);
                            }
                            else {
                                // Audio cache service not bound; use intent.
                                Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", true);
                                startService(intent);
                            }
							Analytics.trackEvent("Radio", "Play", "Radio43817");
						}
					}
					break;
				case 12:
					// Download only.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null &&  audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadAudio(audioItem.getUri(), false, false);
                            }
                            else {
                                // Audio cache service not bound; use intent.
                                Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", false);
                                startService(intent);
                            }
						}
					}
					break;
				case 13:
					// Cancel download.
					if (playlist != null && audioCacheService != null) {
						// Cancelling needs the bound cache service; unlike download and delete,
						// there is no intent fallback.
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					playTrack(listIndex);
					Analytics.trackEvent("Radio", "Play", "Radio43817");
					break;
				// Groups 14 and 15 both play the chosen index.
				case 15:
					playTrack(listIndex);
					Analytics.trackEvent("Radio", "Play", "Radio43817");
					break;
				case 16:
					// Pause (16) and stop (17) act only when this row is the current index of the
					// playlist the service is playing.
					if (audioService != null && playlist != null) {
						boolean selectedItemIsPlaying = playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(listIndex);
						if (selectedItemIsPlaying) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(), null,
									Radio43817.this, audioService.getClass()));
						}
					}
					break;
				case 19:
					// Delete from cache.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteAudio(audioItem.getUri());
							}
                            else {
                                // Audio cache service not bound; use intent.
                                Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						boolean selectedItemIsPlaying = playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(listIndex);
						if (selectedItemIsPlaying) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(), null,
									Radio43817.this, audioService.getClass()));
						}
					}
					break;
				case 18:
					// Reset the saved progress of the item.
					if (audioService != null && playlist != null) {
						// A playing row is rewound through the service and its stored progress set
						// to 0. Otherwise only the stored progress is reset, which needs the cache
						// service. The list is redrawn only when something was changed.
						boolean selectedItemIsPlaying = playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(listIndex);
						boolean stoppedPlayback = false;
						if (selectedItemIsPlaying) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.processRewindRequest();

							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(listIndex), 0);
							}
							stoppedPlayback = true;
						}
						else {
							// Reset progress without stopping.
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(listIndex), 0);
								stoppedPlayback = true;
							}
						}
						
						if (stoppedPlayback) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				default:
					result = super.onContextItemSelected(item);
					break;
			}
		}
		else {
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout and the control stub come first, so the play, pause and stop lookups below
		// can find the inflated buttons.
		setContentView(R.layout.audio_list);

        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID lets the inflated root keep the id from its own layout.
            stub.setInflatedId(View.NO_ID);
            final View inflated = stub.inflate();

            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    // parseColor throws IllegalArgumentException for a malformed string; it is
                    // caught, so the layout's color stays.
                    try {
                        titleView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {

                    }
                }
            }
        }

        // Listen for button presses.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

        // Set up analytics.

        Analytics.init(this);

        // -1 means no theme chosen yet, so the theme is read only once per instance.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, listStyler.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        // Set up a context menu listener for the ListView.

        ListView listView = getListView();
        registerForContextMenu(listView);

        // Set up the background image if there is one.

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio43817_background_image);
        }
        // Set the background frosting color.

        final View frost = findViewById(R.id.background_frosting);
        if (frost != null) {
            // ARGB value: alpha 0x7F is 127 of 255, roughly half transparent.
            frost.setBackgroundColor(0x7F333333);
        }

        boolean restoredTrackInfoValid = false;

		// If a saved state exists, restore it.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A restored pending item means a track-info lookup was under way; the load below then
            // passes a maxAge of 0.
            restoredTrackInfoValid = pendingTrackItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// Flag used so the progress indicator is shown once the refresh action exists.
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

			// Whether the refresh action is shown.
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

			// Whether the playlist is saved when the activity stops.
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} 

        // Cleared on every creation, so only a later explicit request makes populateList start
        // playback.
        needsSync = false;

		// Load or build the playlist unless the PlaylistManager is already working on it.
		if (!Radio43817_PlaylistManager.isLoadingOrExpanding(this)) {

            // An expandable playlist is loaded asynchronously, and the list fills only when the
            // manager's broadcast arrives.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio43817_track_types, R.array.Radio43817_track_files);

            if (playlistExpandable) {
				needRefreshAction = true;

				// If track info is involved, don't accept a cached playlist file. Otherwise accept one up to a day old.

                loadPlaylist(showingTrackInfo || restoredTrackInfoValid ? 0 : 24 * 60 * 60 * 1000);
            }
            else {
                // Playlist is not expandable, so build it immediately to show it.
                playlist = new PlaylistBuilder(this)
                        .setName("Radio43817/radio_playlist_303239_315366_43817")
                        .addTracks(this, R.array.Radio43817_track_files, R.array.Radio43817_track_titles, R.array.Radio43817_track_descriptions, R.array.Radio43817_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName())
                        .build();
                // A resource-built playlist is shown at once, with no manager involved.
                populateList(listView);
            }
        }
        else {
            // When the manager is already loading or expanding, no new request is made. A fresh
            // start recomputes expandability, and the spinner comes back if an expansion is
            // running.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio43817_track_types, R.array.Radio43817_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio43817_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // Use the media volume control stream for this activity.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Set up event tracking
        ActivityTracker.onCreate(this);

		// Initialize the app.
		AppInitializer.init(this);
        
        // Recorded only when the display is not null.
        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        
        final Display display = wm.getDefaultDisplay();
        
        if (display != null) {
        	lastRotation = display.getRotation();
        }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo adInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Each entry's item id is the raw adapter position; onContextItemSelected adds the offset
        // again when it handles the entry.
        int listIndex = adInfo.position + playlistOffset;

		if (playlist != null && playlist.isValidIndex(listIndex)) {

			AudioItem audioItem = playlist.getItem(listIndex);

			if (audioItem != null) {

				menu.setHeaderTitle(audioItem.getTitle());

				menu.add(6, adInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs a phone radio, matching the check in setAsSound.
			if (ringtoneEnabled && isPhoneAvailable()) {
				menu.add(1, adInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, adInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, adInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, adInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

    @Override
	protected Dialog onCreateDialog(int id) {

		Dialog result = null;

		// The Activity's managed dialogs call this once per id; onPrepareDialog refills the dialog
		// each time it is shown.
		switch (id) {
			case DIALOG_ABOUT:
				result = DialogHelper.createDialog(this);
				break;

			case DIALOG_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				result = new AlertDialog.Builder(Radio43817.this)

					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DismissOnClickListener(this))
					.setOnCancelListener(new DismissOnCancelListener(this))
					.create();
				break;

				case DIALOG_GET_TRACK_INFO:
					ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(getString(R.string.getting_track_info));
					progressDialog.setIndeterminate(true);
					// Cancelling the progress dialog goes through CancelTrackTaskListener, which
					// holds this activity.
					progressDialog.setOnCancelListener(new CancelTrackTaskListener(this));
					result = progressDialog;
					break;

				default:
					result = super.onCreateDialog(id);
					break;
			}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share intent is built once, when the menu is created, so it reflects the playback
        // state at that moment.
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(buildShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

		ActionBarHelper.addMenuItems(inflater, menu);

        // refreshItem is kept only when the refresh action is wanted; otherwise it is nulled, and
        // showProgress will defer the spinner.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);

            // Applies a spinner that was requested before the menu existed or carried over through
            // saved state.
            if (progressPending) {
                showProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

		return super.onCreateOptionsMenu(menu);
	}

	@Override
    protected void onDestroy() {

        ActivityTracker.onDestroy(this);

		// Cancels any running track-info lookup and drops the service reference and background
		// drawables; unbinding already happened in onStop.
		super.onDestroy();

		AudioService thisAudioService = this.audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		this.audioService = null;

		if (backgroundImage != null) {
			// Both drawables are cleared so the scaled background bitmap is no longer referenced
			// by the view.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }

    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

        // A negative index can only come from a negative offset, and such clicks are ignored.
        int listIndex = position + playlistOffset;
        if (listIndex >= 0) {
            playTrack(listIndex);
            Analytics.trackEvent("Radio", "Play", "Radio43817");
        }

		super.onListItemClick(l, v, position, id);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;

        int itemId = item.getItemId();

        switch (itemId) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				result = true;
				break;

			// Scroll position is saved before expanding, so populateList restores it once the
			// expanded list arrives.
			case R.id.refresh:

                // Save the UI state so we can restore it later.

                savePlaybackState();

                expandPlaylist();

                Analytics.trackEvent("Radio", "Refresh", "Radio43817");
                Analytics.trackEvent("Radio", "Refresh", null);

                result = true;
                break;

			case R.id.share:

				// Create an intent to share the audio details.
				Intent shareIntent = buildShareIntent();
				startActivity(shareIntent);

				result = true;
				break;

			// These menu items pass null messages, so no toast appears; the shuffle cases leave
			// result false, so the item also reaches ActionBarHelper and the superclass.
			case R.id.shuffle_mode_on:
				applyPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_off:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
                break;

			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService currentService = this.audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;

			default:
				break;
            }

		// If we haven't handled the selected item yet, let other base classes handle it.

		if (!result) {
			result = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onPause() {

		ActivityTracker.onPause(this);

		super.onPause();

        // Saving on every pause keeps listIndex and listTop current for the next populateList.
        savePlaybackState();

		retainingConfig = false;
	}
	
	@Override 
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {

            // Filled only when track info is flagged as showing and the view has been inflated.
            if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					}
					else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				// Each section follows one pattern: heading, divider and text are shown for a
				// non-empty value and all three are hidden otherwise.
				View header = trackInfoView.findViewById(R.id.artist_heading);
				View divider = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				header = trackInfoView.findViewById(R.id.album_heading);
				divider = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				header = trackInfoView.findViewById(R.id.year_heading);
				divider = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
                header = trackInfoView.findViewById(R.id.shoutcast_heading);
                divider = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

				header = trackInfoView.findViewById(R.id.description_heading);
				divider = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						final ScrollView descriptionScrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (descriptionScrollView != null) {
							// The scroll restore is posted to the scroll view's queue rather than
							// run during preparation.
							descriptionScrollView.post(new ScrollToPositionTask(this, descriptionScrollView));
						}
					}
				}
				else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else
			if (id == DIALOG_GET_TRACK_INFO) {
            // Chooses the lookup by source: live streams use RemoteInfoTask, assets are opened as
            // file descriptors from the APK assets, and anything else goes to TrackInfoLoader by
            // URI. The running task is kept in trackInfoTask so that onDestroy can cancel it.
            AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    pendingTrackItem = item;
                    RemoteInfoTask remoteTask = new RemoteInfoTask(new ShowShoutcastInfoListener(this, item));
                    trackInfoTask = remoteTask;
                    remoteTask.execute(new String[]{item.getUri()});
                } else {
                    pendingTrackItem = item;
                    ShowMediaMetadataListener listener = new ShowMediaMetadataListener(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
						trackInfoTask = assetTask;
                        try {
                            String fullPath;
                            String fileName = item.getUri();
							// Example: folder "music" and URI
							// "a.mp3" give "music/a.mp3".
							String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && ! "".equals(folder)) {
                                fullPath = folder + "/" + fileName;
                            }
                            else {
                                fullPath = fileName;
                            }
                            // AssetManager.openFd throws for a missing asset or one stored
                            // compressed, which leads to the error report below.
                            assetTask.execute(getAssets().openFd(fullPath));
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            // Failed to load; report the error.

							trackInfoTask = null;
							pendingTrackItem = null;

                            if (uiHandler != null) {
                                // The error report is posted, so it runs after onPrepareDialog
                                // returns.
                                uiHandler.post(new ShowErrorInfoTask(this, item));
                            }
                        }
                    }
                    else {
                        TrackInfoLoader loader = new TrackInfoLoader(listener);
                        trackInfoTask = loader;
                        loader.execute(new String[]{item.getUri()});
                    }
                }
            }
            else {
                if (uiHandler != null) {
                    uiHandler.post(new ShowTrackInfoErrorToast(this));
                }

                Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
		else {
			if (id == DIALOG_ABOUT) {
				DialogHelper.prepareDialog(dialog);
			}
		}
	}

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
    protected void onRestart() {

		super.onRestart();

        // When this activity next starts, refresh the playlist.

        if (playlistExpandable) {
            // On restart, status EXPANDED triggers a fresh expansion and SAVED a reload accepting
            // files up to 86400000 ms, that is 24 hours, old; any other status does nothing.
            ActivityTracker.onRestart();
            final PlaylistStatus status = Radio43817_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else {
                if (status == PlaylistStatus.SAVED) {
                    loadPlaylist(86400000);
                }
            }
        }
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Load up the list state (which item is selected and where the list is scrolled to)
		
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Restore the listView state now we know the ListView is available.
		if (listState != null) {
			// Applied once and then dropped, so later resumes do not jump back to an old scroll
			// state.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
		
	}
	
    // Note that the configuration is being retained.
    @Override
    public Object onRetainNonConfigurationInstance() {
    	
    	// The flag is cleared again in onPause.
    	retainingConfig = true;
    	    	
        return super.onRetainNonConfigurationInstance();
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the list position.

		listState = getListView().onSaveInstanceState();
		// The list state is also kept in the field, so onResume of this same instance reapplies
		// it.
		outState.putParcelable("listState", listState);

		// Save track info task.
		if (pendingTrackItem != null) {
			// The key is written only when a lookup is pending, so onCreate reads null and treats
			// the restored item as not valid otherwise.
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}

		// Save state for track info dialog.
		outState.putBoolean("ShowingTrackInfo",showingTrackInfo);

        // The scroll offset is refreshed only while the dialog is showing; otherwise the last
        // stored value is not written.
        if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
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

		// Save flag saying the progress indicator should start when enabled.
		outState.putBoolean("StartProgressWhenActionReady", progressPending);

		// Save flag saying the refresh action should be shown.
		outState.putBoolean("NeedRefreshAction", needRefreshAction);

		// Save flag saying the playlist is expandable.
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

    @Override
	protected void onStart() {

		super.onStart();

        ActivityTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

		// Read again on every start, so preference changes made elsewhere take effect.
		sourceType = PodcastPreferences.getPlayerType(this);

		// bindPending stops a second bind while a request from playTrack or an earlier onStart is
		// pending.
		if (!isServiceBound && !bindPending) {
			bindPending = true;
			Intent intent = new Intent("com.mivorio.dev315366.app303239.audio.action.START", null, Radio43817.this, AudioService.class);
			// PLAYER_TYPE 3 matches the type the play button sends.
			intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
			bindService(intent, playbackConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");
			// The filters also require CATEGORY_DEFAULT, so broadcasts meant for these receivers
			// must carry that category.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio43817$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio43817$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app303239.Radio43817.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio43817$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
		}

        // Reflect any changes to the audio service that occurred while this activity
        // was not on the screen.

        refreshPlaybackUi();

        // Analytics

        Analytics.startSession(this, "Radio");
	}

	@Override
	protected void onStop() {
		super.onStop();

        // Save the expandable playlist unless the PlaylistManager is already saving or expanding it.

        if (playlistExpandable && !Radio43817_PlaylistManager.isSavingOrExpanding(this)) {
            // Skipped while the manager is saving or expanding, so a second save request is not
            // queued on top.
            savePlaylist();
        }

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

        // Unbinding resets both flags, so the next onStart binds again.
        if (isServiceBound) {
            unbindService(playbackConnection);
			isServiceBound = false;
            bindPending = false;
        }

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

        // Clear the track title and seek bar views.
        trackTitleView = null;
        // Both views are looked up again on the next use, and a null trackTitleView makes
        // refreshPlaybackUi restore the title.
        seekBar = null;
		
		// Make sure the progress indicator isn't showing on restart. This is not persisted.
		hideProgress();

        // Analytics

        ActivityTracker.onStop(this);
		
		// Closes the analytics session that onStart opened.
		Analytics.endSession(this);
		}

    @Override
	protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

}
