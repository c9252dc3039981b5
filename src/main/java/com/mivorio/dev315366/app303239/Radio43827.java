/*
 * Runs the radio screen: a list of the station's tracks tied to a playback service, with play,
 * pause, stop, skip, shuffle and repeat controls. onCreate either asks the playlist manager
 * service to load or expand the playlist, or builds it directly from resource arrays. onStart
 * binds the audio service and registers three receivers, which write results back into
 * package-private fields such as playlist, seekBar and statusText and call helpers like
 * refreshList and updatePlaybackUi. User actions become intents started on the audio or cache
 * service, and playlist mode, repeat mode and list scroll position persist in shared preferences.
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

public class Radio43827
extends SherlockListActivity
implements
        View.OnClickListener
{
    /**
     * Dialog ids for showDialog; onCreateDialog builds each one and onPrepareDialog fills it every
     * time it is shown.
     */
    private static final int DIALOG_ERROR = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Context menu group ids; onCreateContextMenu adds entries under them and
     * onContextItemSelected switches on the group to pick the action.
     */
    private static final int MENU_RINGTONE = 1;
    private static final int MENU_NOTIFICATION_SOUND = 2;
    private static final int MENU_ALARM_SOUND = 3;
    private static final int MENU_SHARE = 4;
    private static final int MENU_TRACK_INFO = 6;

    /**
     * Keys for the list's first visible row and its pixel offset, written by saveListState and
     * read back by refreshList.
     */
    private static final String LIST_INDEX_KEY = "listIndex";
    private static final String LIST_TOP_KEY = "listTop";
    /**
     * Keys in the shared AudioActivity preferences that hold enum constant names; getPlaylistMode
     * and the repeat toggle parse them back with valueOf.
     */
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

    private static ThemeHelper listStyler = new ThemeHelper();
    private static boolean suppressAutoStart = true;

    /**
     * List view state from the saved bundle, held until onResume applies and clears it.
     */
    private Parcelable listState;
    private Radio43827$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio43827$AudioServiceReceiver audioServiceReceiver;
    private Radio43827$SetRingtoneReceiver setRingtoneReceiver;
    private MenuItem refreshMenuItem;
    /**
     * Last title passed to setTrackTitle, kept even when the title view is missing, so it can go
     * into the saved bundle and the receivers can compare it with the no-track placeholder.
     */
    String statusText;
    /**
     * The title view and seek bar are nulled in onStop; setTrackTitle and the stopped branch of
     * the audio receiver find them again by id.
     */
    private TextView trackTitleView;
    SeekBar seekBar;
    TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView backgroundImage;
    /**
     * The playlist the screen shows; the playlist manager receiver replaces it with each reloaded
     * copy.
     */
    Playlist playlist;
    /**
     * Bound audio service, or null before binding and after onDestroy; playback actions check it
     * for null before use.
     */
    AudioService audioService;
    /**
     * -1 means unresolved; onCreate replaces it with the theme id from ActionBarHelper.
     */
    int actionBarColor = -1;
    private PlayerType sourceType = PlayerType.STREAM;
    private Toast statusToast = null;
    /**
     * Together these keep onStart from binding twice: a bind is requested only when neither is
     * set, and onStop clears both after unbinding.
     */
    boolean serviceConnected = false;
    private boolean serviceBindRequested = false;
    AudioCacheService audioCacheService;
    /**
     * Switches for the context menu entries; each is checked both when the menu is built and again
     * when an entry is picked.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    /**
     * When true the share menu item gets a ShareActionProvider; otherwise onCreateOptionsMenu
     * removes the item.
     */
    private boolean shareActionEnabled = false;
    /**
     * True when the track arrays describe a playlist the manager service must expand; decided in
     * onCreate and saved across recreation.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh item in the options menu; when false onCreateOptionsMenu removes it.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a requested refresh spinner while the menu item does not exist yet, so
     * onCreateOptionsMenu can show it later.
     */
    private boolean showRefreshProgress;
    private boolean retainingConfig;
    /**
     * Added to list positions to get playlist indices; with its default of 0, list row 3 is track
     * 3.
     */
    private int listOffset;
    RefreshCacheStatusTask trackInfoLoader;
    /**
     * When set, the next refreshList may start track 0 on the service; onCreate clears it and
     * refreshList clears it after one sync.
     */
    boolean pendingListSync;
    TrackInfoTask trackInfoTask;
    /**
     * True while the track info dialog is up; saved in the bundle so the state survives
     * recreation.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Track info values shown by onPrepareDialog; each is saved and restored through the bundle,
     * and a null or empty value hides its row.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; it must be set before the progress dialog is shown,
     * because onPrepareDialog reads it to start the fetch task.
     */
    AudioItem trackInfoItem;
    /**
     * Scroll offset of the info dialog, captured in onSaveInstanceState only while the dialog
     * shows.
     */
    int trackInfoScrollY;
    private RefreshCacheStatusTask trackInfoLoadTask;
    boolean cacheServiceBound;
    boolean timeHidden = false;
    /**
     * Posts the track info error runnables when a fetch cannot be started.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Connection callbacks passed to bindService; each is built with this activity.
     */
    private ServiceConnection audioServiceConnection = new StreamServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new StreamCacheServiceConnection(this);
    /**
     * Timer started by the audio receiver on preparing, stopped and playing states and stopped on
     * pause.
     */
    ProgressTimer positionUpdater = new ProgressTimer(new StreamVisibilityBlinkTask(this));
    /**
     * Posted to run one second later by updatePlaybackUi while the service is playing.
     */
    Runnable positionRunnable = new StreamProgressTask(this);

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports the back press to ActivityTracker before the default handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles taps on the transport buttons and on the shuffle and repeat indicators, matching the
     * tapped view's id.
     */
    @Override
    public void onClick(final View v) {
        if (v == null) {
            return;
        }
        final int id = v.getId();
        if (id == R.id.play) {
            // Play first hands the service this activity's playlist, so the track index in the
            // intent refers to this list; without a playlist the index sent is 0.
            if(audioService != null){
                audioService.setPlaylist(playlist);
                audioService.refresh();
                final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int startIndex = 0;
                if (playlist != null) {
                    startIndex = playlist.getCurrentIndex();
                }
                intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", startIndex);
                intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
                startService(intent);

                Analytics.trackEvent("Radio", "Play", "Radio43827");
            }
        } else if (id == R.id.pause) {
            // Pause and stop just forward the service's own action names; nothing happens while
            // unbound.
            if(audioService != null){
                final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if(audioService != null){
                final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // When the service is unbound or holds another list, only the local cursor moves and
            // the list is redrawn.
            if (isPlayingThisPlaylist()) {
                // move to previous track
                final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                // highlight the previous track in the list
                final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // a null playlist shouldn't happen
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            // Same rule as prev, using a MANUAL advance for the local cursor.
            if (isPlayingThisPlaylist()) {
                // move to next track
                final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.advance(AdvanceMode.MANUAL);
                // highlight the next track in the list
                final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // a null playlist shouldn't happen
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // Toggles between SEQUENTIAL and SHUFFLE based on the effective mode, which may come
            // from preferences, the playlist or the service.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
            } else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            }
        } else if (id == R.id.indicator_repeat_box) {
            // The current repeat mode is read from preferences, defaulting to OFF, and each tap
            // steps OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
            RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
                    "com.mivorio.dev315366.app303239.AudioActivity", Context.MODE_PRIVATE)
                    .getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
            switch(repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs the context menu action for a list row: the item id carries the row's list position and
     * the group id the action, and listOffset turns the position into a playlist index. Item id -1
     * and unknown groups go to the superclass; every known group reports handled even when its
     * guard blocks the action.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        final int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            final int trackIndex = listOffset + itemId;
            switch (item.getGroupId()) {
                case MENU_RINGTONE:
                    if (ringtoneMenuEnabled) {
                        setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case MENU_NOTIFICATION_SOUND:
                    if (notificationMenuEnabled) {
                        setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case MENU_ALARM_SOUND:
                    if (alarmMenuEnabled) {
                        setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case MENU_SHARE:
                    if (shareMenuEnabled) {
                        Intent intent;
                        // Sharing from a row builds the same label as the share menu, falling back
                        // to the app title when the label is empty.
                        if (playlist != null) {
                            final AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                String text = buildTrackLabel(audioItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, actionBarColor));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case MENU_TRACK_INFO:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // The item is stored before showDialog because onPrepareDialog starts
                            // the info task from trackInfoItem.
                            trackInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                // Queues the row's audio for download with autoplay on, directly on the bound
                // cache service or by starting it with a DOWNLOAD intent; live streams and
                // non-downloadable items are skipped.
                case 11:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadAudio(audioItem.getUri(), false, true);
                            } else {
                                final Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Radio", "Play", "Radio43827");
                        }
                    }
                    break;
                // Same download as the previous group but with autoplay off; the break inside the
                // bound branch skips the fallback intent.
                case 12:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadAudio(audioItem.getUri(), false, false);
                                break;
                            }
                            final Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; there is no intent fallback here.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        final AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Both groups play the tapped track through playTrack.
                case 14:
                    playTrack(trackIndex);
                    Analytics.trackEvent("Radio", "Play", "Radio43827");
                    break;
                case 15:
                    playTrack(trackIndex);
                    Analytics.trackEvent("Radio", "Play", "Radio43827");
                    break;
                // Pause here, and stop below, act only when the service holds this playlist and
                // the row is its current track, after refreshing the service and turning autoplay
                // off.
                case 16:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                // Rewinds the row: on the service's current track the service rewinds and cached
                // progress resets to 0; otherwise only cached progress resets, and only if the
                // cache service is bound. The list redraws when either happened.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.processRewindRequest();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the row's cached audio, directly when the cache service is bound or
                // through a DELETE intent otherwise.
                case 19:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteAudio(audioItem.getUri());
                                break;
                            }
                            final Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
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

    /**
     * Cancels a running info task and drops references to the service, the info item and the
     * background drawables; unbinding is left to onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        final AudioService service = this.audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        // Clearing both drawables detaches the background bitmap loaded in onCreate from the view.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }

    }

    /**
     * The list position plus listOffset gives the track; a negative result is ignored, but the
     * superclass still sees the click.
     */
    @Override
    protected void onListItemClick(final ListView listView, final View v, final int position, final long id) {
        final int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);

            Analytics.trackEvent("Radio", "Play", "Radio43827");
        }
        super.onListItemClick(listView, v, position, id);
    }

    /**
     * Handles action bar items. The shuffle items leave handled false so ActionBarHelper and the
     * superclass still see them, and the repeat items count as handled only when a playlist
     * exists.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        boolean handled = false;
        switch (itemId) {
            case R.id.stop:
                if(audioService != null){
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // force a refresh of the expanded playlist
                saveListState();
                // saveListState runs just before, so refreshList can restore the scroll position
                // when the expanded playlist arrives.
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio43827");
                Analytics.trackEvent("Radio", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                // The share intent is built at tap time from the current playback.
                final Intent intent = buildShareIntent();
                startActivity(intent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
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
            case R.id.goto_current_track:
                if (playlist != null) {
                    final AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        // Anything not handled above goes to ActionBarHelper and then to the superclass.
        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Persists the list scroll position and playlist state through saveListState on every pause.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        saveListState();
        retainingConfig = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * On return from the background an expandable playlist is refreshed by the manager's saved
     * status: EXPANDED triggers a new expansion, SAVED a load with a maximum age of 86400000 ms,
     * which is 24 hours, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            final PlaylistStatus status = Radio43827_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000l);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is parked rather than applied; onResume puts it back onto the list view.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so a later resume does not jump back to an old position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    /**
     * Sets retainingConfig, which onPause resets to false.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves list position, track info dialog state and refresh flags under keys that onCreate
     * reads back.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // The item is saved only while set, so its presence in a restored bundle means info was
        // still being fetched or shown.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the dialog's scroll view only while the dialog shows;
        // otherwise the key is absent and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        // Saving showRefreshProgress lets a recreated activity show the spinner once its menu
        // exists.
        outState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service and registers the three receivers for the visible lifetime; onStop
     * undoes each step.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), actionBarColor);
        sourceType = PodcastPreferences.getPlayerType(this);
        // Skipped while a bind is already requested or connected, so repeated starts do not bind
        // twice.
        if (!serviceConnected && !serviceBindRequested) {
            serviceBindRequested = true;
            final Intent intent = new Intent("com.mivorio.dev315366.app303239.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null; onStop unregisters
        // it and clears the field, so registration happens once per start.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio43827$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio43827$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303239.Radio43827.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303239.Radio43827.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303239.Radio43827.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303239.Radio43827.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303239.Radio43827.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio43827$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Refreshes buttons and time only if the service is already bound to this playlist; before
        // binding this does nothing.
        updatePlaybackUi();
        Analytics.startSession(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved only when the manager is not already saving or
        // expanding.
        if (playlistExpandable && !Radio43827_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (trackInfoLoadTask != null) {
            trackInfoLoadTask.cancel(true);
            trackInfoLoadTask = null;
        }
        // Unbinding resets both flags so the next onStart binds again.
        if (serviceConnected) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            serviceBindRequested = false;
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
        // These views are found by id again when next used.
        trackTitleView = null;
        seekBar = null;
        // Hides any refresh spinner and clears the pending flag.
        hideRefreshIndicator();
        ActivityTracker.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService service = audioService;
    }

    /**
     * Starts an EXPAND request for the playlist described by the track resource arrays. The
     * skeleton playlist is handed over through the manager's static current playlist before the
     * intent is sent, and the manager is told to save the result. Its PLAYLIST_EXPANDED broadcast,
     * or an ERROR carrying ERROR_EXPANDING, reaches PlaylistManagerReceiver, which hides the
     * spinner shown here. If the builder returns null, a toast appears and the list is redrawn
     * with the existing playlist.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43827.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio43827_PlaylistManager.class);

        Playlist expanding = new PlaylistBuilder(this).setName("Radio43827/radio_playlist_303239_315366_43827").setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName())
                .build();
        if (expanding != null) {
            Radio43827_PlaylistManager.setCurrentPlaylist(expanding);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio43827_track_files);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio43827_track_titles);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio43827_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio43827_track_types);
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME",
                    "Radio43827_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshIndicator();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Picks the effective playlist mode: a stored preference wins, then the activity's playlist,
     * then the service, else SEQUENTIAL. Example: no stored mode, no playlist and a bound service
     * in SHUFFLE gives SHUFFLE. A stored name that is not a PlaylistMode constant makes valueOf
     * throw.
     */
    final PlaylistMode getPlaylistMode() {
        final String savedMode = getSharedPreferences(
                "com.mivorio.dev315366.app303239.AudioActivity", Context.MODE_PRIVATE)
                .getString(PLAYLIST_MODE_KEY, null);
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (mode != null) {
        } else if (playlist != null) {
            mode = playlist.getPlaylistMode();
        } else if (audioService != null) {
            mode = audioService.getPlaylistMode();
        } else {
            mode = PlaylistMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Requests the saved playlist file from the manager with maxAgeMillis passed through
     * unchanged; the answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter
     * leads to expandPlaylist.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        final Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43827.PlaylistManager.action.LOAD", null, this,
                Radio43827_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME",
                "Radio43827_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeMillis);
        startService(intent);
    }

    /**
     * Sends a SAVE request for the same file name that the load and expand requests use.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev315366.app303239.Radio43827.PlaylistManager.action.SAVE", null, this,
                Radio43827_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME",
                "Radio43827_playlist.json");
        // The playlist travels through the manager's static slot, so it has to be set before the
        // service is started.
        Radio43827_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Binds the list to the current playlist, creating the adapter on first use and swapping the
     * playlist into it afterwards, then scrolls back to the row and offset saved by saveListState.
     * A null list view makes it do nothing.
     */
    void refreshList(final ListView listView) {
        if(listView != null){
            PlaylistAdapter adapter;
            if (getListAdapter() == null) {
                adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43827);
                setListAdapter(adapter);
            } else {
                // The cast assumes any existing adapter is the PlaylistAdapter created above.
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            final SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final int listIndex = prefs.getInt(LIST_INDEX_KEY, 0);
                final int listTop = prefs.getInt(LIST_TOP_KEY, 0);
                // Defaults of 0 and 0 put the first row at the top when nothing was saved.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (pendingListSync && playlist != null && audioService != null) {
                // sync the playlist and audio service
                boolean same = playlist.matches(audioService.getPlaylist());
                final boolean starting = audioService.isIdle();
                // Track 0 starts only when the service is idle, or when it is stopped while
                // holding a different playlist. A service playing something else is left alone.
                if (starting || (audioService.isStopped() && !same)) {
                    // start the first track of the new playlist
                    playTrack(0);
                }
                // Cleared only inside the guarded block, so a sync request waits while the
                // playlist or service is missing.
                pendingListSync = false;
            }
        }
    }

    /**
     * Sets the mode on both the activity's playlist and the service's playlist, which may be
     * distinct objects, then stores its name so getPlaylistMode prefers it; a non-empty message is
     * shown as a toast.
     */
    private void setPlaylistMode(final PlaylistMode mode, final String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist service = null;
        if(audioService != null){
            service = audioService.getPlaylist();
        }
        if (service != null) {
            service.setPlaylistMode(mode);
        }
        final SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev315366.app303239.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, mode.name());
                // commit writes synchronously, so the stored mode is in place before this method
                // returns.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showStatus(message);
        }
    }

    /**
     * Applies the repeat mode to the service and the playlist and stores its name, which the
     * repeat indicator reads to pick the next mode.
     */
    private void setRepeatMode(final RepeatMode mode, final String message) {
        if(audioService != null){
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        final SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev315366.app303239.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showStatus(message);
        }
    }

    /**
     * Records the first visible row and the pixel top of its view, 0 when the list has no
     * children, plus the playlist's player state and current index when a playlist exists.
     */
    private void saveListState() {
        final ListView listView = getListView();
        final int currentListIndex = listView.getFirstVisiblePosition();
        View topView = listView.getChildAt(0);
        int listTop = 0;
        if (topView == null) {
            listTop = 0;
        } else {
            // getTop is negative when the first row is partly scrolled off, for example -40, and
            // setSelectionFromTop uses that offset to restore the exact position.
            listTop = topView.getTop();
        }
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX_KEY, currentListIndex);
                editor.putInt(LIST_TOP_KEY, listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Reuses one toast, so quick successive messages replace each other's text instead of queueing
     * separate toasts.
     */
    private void showStatus(final String message) {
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
     * True only when the service is bound and its playlist matches the activity's; it says nothing
     * about whether audio is actually playing.
     */
    final boolean isPlayingThisPlaylist() {
        boolean same = false;
        if (audioService != null) {
            same = (playlist != null && playlist.matches(audioService.getPlaylist()));
        }
        return same;
    }

    /**
     * A track counts as cached when the cache service is bound, the URI is non-empty and a file
     * exists at the path the service maps it to.
     */
    boolean isTrackCached(final String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Shows pause only when the argument is true and the service holds this playlist, and play
     * otherwise. Buttons are looked up by id on first use, and missing buttons are skipped.
     */
    void updatePlayPauseButtons(final boolean resetRefreshRate) {
        boolean showPlayButton = true;
        boolean showPauseButton = false;
        if (resetRefreshRate && isPlayingThisPlaylist()) {
            showPlayButton = false;
            showPauseButton = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.mivorio.dev315366.app303239.R.id.play);
        }
        if (playButton != null) {
            if (showPlayButton) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.GONE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.mivorio.dev315366.app303239.R.id.pause);
        }
        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes the given playlist index current and asks the service to play it. The list adapter
     * must already be set, since the item is read from it; a null item or unbound service stops
     * after the index change.
     */
    void playTrack(final int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        final AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the title view makes the next updatePlaybackUi look it up again and reload
            // the now-playing text, since it sets the title only when the view is null.
            trackTitleView = null;

            // When not connected, the same play intent is also used to bind; otherwise the screen
            // updates at once.
            if (!serviceConnected) {
                serviceBindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Looks up the time view on first use and ignores the text when the layout has none.
     */
    final void setTimeText(final String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(com.mivorio.dev315366.app303239.R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * statusText is updated before the view check, so the title survives in saved state even when
     * the view is missing.
     */
    void setTrackTitle(final String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(com.mivorio.dev315366.app303239.R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Syncs title, time and buttons with the service, but only when it holds this playlist. A
     * position of -1 or no current track shows 0:00; while playing, positionRunnable is posted to
     * run after 1000 ms on the time view.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    // The title is reloaded only when the view was dropped, as after playTrack or
                    // onStop.
                    setTrackTitle(audioService.getNowPlayingText());
                }
                final int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(positionRunnable, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Assumes telephony when no TelephonyManager is returned; otherwise a phone type of NONE means
     * no telephony.
     */
    private boolean hasTelephony() {
        boolean hasTelephony = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            hasTelephony = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return hasTelephony;
    }

    /**
     * Starts SetRingtoneService to use a playlist track as a ringtone, notification or alarm
     * sound. It needs mounted external storage, a valid index, a non-live track and, for
     * ringtones, telephony; each failed check shows its own toast.
     */
    private void setAsSound(final int index, final int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // Only ringtones need telephony; notification and alarm sounds pass this
                        // check on any device.
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            final Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    // couldn't get a valid AudioItem for this index
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                // shouldn't happen, but just in case
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Maps the three RingtoneManager types to labels; any other type throws, so callers pass only
     * those three.
     */
    private String getSoundTypeLabel(final int type) {
        String label;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return label;
    }

    /**
     * Shows the spinner in the refresh item when it exists; otherwise sets showRefreshProgress so
     * onCreateOptionsMenu shows it once the menu is built.
     */
    private void showRefreshIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showRefreshProgress = false;
        } else {
            showRefreshProgress = true;
        }
    }

    /**
     * Clears both the spinner and the pending flag, so a later menu build will not show it again.
     */
    final void hideRefreshIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        showRefreshProgress = false;
    }

    /**
     * Builds the screen and starts getting a playlist. The controls are inflated into a stub and
     * saved state is restored; then either the manager loads the playlist, or a playlist that
     * needs no expansion is built from resource arrays and shown at once. When the manager is
     * already loading or expanding, no new request is sent and the spinner is restored if it is
     * expanding.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.mivorio.dev315366.app303239.R.layout.audio_list);
        final ViewStub audioControls = (ViewStub) findViewById(com.mivorio.dev315366.app303239.R.id.music_controls);
        if (audioControls != null) {
            audioControls.setLayoutResource(com.mivorio.dev315366.app303239.R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            audioControls.setInflatedId(-1);
            View audioControlsView = audioControls.inflate();
            if (audioControlsView == null) {
                audioControls.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) audioControlsView.findViewById(com.mivorio.dev315366.app303239.R.id.track_title);
                if (title != null) {
                    // parseColor throws IllegalArgumentException on a bad color string; the title
                    // then keeps its layout color.
                    try {
                        title.setTextColor( android.graphics.Color.parseColor("#bebebe") );
                    } catch(IllegalArgumentException iae){
                    }
                }
            }
        }
        // Click listeners go on whichever of the three buttons exist in the inflated controls;
        // missing ones are skipped.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.mivorio.dev315366.app303239.R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.mivorio.dev315366.app303239.R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(com.mivorio.dev315366.app303239.R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        Analytics.init(this);
        if (actionBarColor == -1) {
            actionBarColor = ActionBarHelper.getThemeId(this);
        }
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.configure(ab, false, listStyler.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, ab, actionBarColor);
        }
        final ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio43827_background_image);
        }
        final View frosting = findViewById(R.id.background_frosting);
        if(frosting != null){
            frosting.setBackgroundColor(0x7f333333);
        }
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as pending when an item was being fetched or the dialog was open,
            // which switches the load below to max age 0.
            trackInfoPending = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            showRefreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        // List sync starts off for every new activity; nothing in this method sets it.
        pendingListSync = false;
        // A new request is sent only when the manager is not already loading or expanding.
        boolean loadPlaylist = !Radio43827_PlaylistManager.isLoadingOrExpanding(this);
        if (loadPlaylist) {
            playlistExpandable = Playlist.isExpandable(
                    this, R.array.Radio43827_track_types, R.array.Radio43827_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Pending track info asks for max age 0 instead of 86400000 ms, which is 24 hours.
                if (showingTrackInfo || trackInfoPending) {
                    loadPlaylist(0l);
                } else {
                    loadPlaylist(86400000l);
                }
            } else {
                // A playlist without expandable tracks is built directly from the four resource
                // arrays and shown now, without the manager.
                playlist = new PlaylistBuilder(this).setName("Radio43827/radio_playlist_303239_315366_43827").addTracks(this,
                        R.array.Radio43827_track_files, R.array.Radio43827_track_titles,
                        R.array.Radio43827_track_descriptions,
                        R.array.Radio43827_track_types).setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            // Only a fresh start recomputes the flags; after recreation the values restored from
            // the bundle stand.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio43827_track_types,
                        R.array.Radio43827_track_files);
            }
            if(Radio43827_PlaylistManager.isExpanding(this)){
                showRefreshIndicator();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        AppInitializer.init(this);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the row menu: the header names the track, and each enabled entry is added with the
     * row's list position as item id, which onContextItemSelected turns back into a track index.
     * Nothing is added for an index outside the playlist.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int trackIndex = info.position + listOffset;
        if(playlist != null && playlist.isValidIndex(trackIndex)){
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in setAsSound.
            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(MENU_NOTIFICATION_SOUND, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(MENU_ALARM_SOUND, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Builds share text for a track wrapped in the listening_to string. A titled track gets its
     * details in brackets, so title Song, artist A and year 1999 give Song (A, 1999), and a
     * shareable URI is appended after a space. A track without a title uses its URI, and a null
     * item or empty URI gives an empty label.
     */
    private String buildTrackLabel(final AudioItem item) {
        String label;
        if (item != null) {
            label = item.getTitle();
            if (label != null && label.length() > 0) {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = label + " (";
                    if (hasArtist) {
                        details += artist;
                        if (hasAlbum) {
                            details += ", " + album;
                        }
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasAlbum) {
                        details += album;
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasYear) {
                        details += year;
                    }
                    label = details + ")";
                }
                if (item.hasShareableUri()) {
                    if (label.length() > 0) {
                        label += " ";
                    }
                    label += item.getUri();
                }
            } else {
                final String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    label = item.getUri();
                } else {
                    label = "";
                }
            }
        } else {
            label = "";
        }
        return getString(R.string.listening_to, label);
    }

    /**
     * Builds share text from live playback first: the service's now-playing text, unless empty or
     * the no-track placeholder, plus a shareable URI. Without a current service track the
     * playlist's current item is used, and if the text is still empty the app title is shared.
     */
    private Intent buildShareIntent() {
        String text = "";
        boolean playing = false;
        if(audioService != null){
            playing = audioService.hasCurrentTrack();
        }
        if(playing) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && ! title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.hasShareableUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += audioItem.getUri();
            }
        }
        else if(playlist != null && playlist.getCurrentIndex() != -1){
            AudioItem audioItem = playlist.getCurrentItem();
            text = buildTrackLabel(audioItem);
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, actionBarColor));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * The share provider receives an intent built now, so its text reflects playback at menu
     * creation rather than at the time of the tap.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if(shareActionEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
                        .getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);
        // Keeps a handle to the refresh item for the spinner helpers, and shows the spinner if it
        // was requested before the menu existed.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showRefreshProgress) {
                showRefreshIndicator();
            }
        } else {
            // Without a refresh action the handle is cleared, so the spinner helpers only set the
            // flag.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Creates each managed dialog once: the error dialog from DialogHelper, the track info dialog
     * around an inflated layout kept in trackInfoView, and an indeterminate progress dialog whose
     * cancel goes to CancelTrackInfoListener.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ERROR:
                dialog = DialogHelper.createDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
                // fields and scroll view.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DismissFlagClickListener(this))
                        .setOnCancelListener(new DismissFlagCancelListener(this)).create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setOnCancelListener(new CancelTrackInfoListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Fills a dialog each time it is shown. Track info shows each field as a heading, line and
     * text triplet, hidden together when the value is empty; the progress dialog starts the fetch
     * task that matches the item's source.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Fields are filled only while showingTrackInfo is true; otherwise the dialog keeps
            // whatever it showed last.
            if (showingTrackInfo && trackInfoView != null) {
                final TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        // An empty title falls back to the no-title string instead of hiding the
                        // row.
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                final View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }
                final View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                final View albumLineView = trackInfoView.findViewById(R.id.album_line);
                final TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }
                final View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                final View yearLineView = trackInfoView.findViewById(R.id.year_line);
                final TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }
                final View shoutcastHeadingView = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                final View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastView = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }
                final View descriptionHeadingView = trackInfoView
                        .findViewById(R.id.description_heading);
                final View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionView = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        // The scroll runnable is posted only when a description is shown.
                        final ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // enqueue this to run after the dialog is laid out
                            scrollView.post(new ScrollToPositionRunnable6(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem item = trackInfoItem;
            if (item != null) {
                // Live streams query their info remotely from the URI; other tracks read metadata
                // from a bundled asset or from the URI.
                if (item.getTrackType().isLiveStream()) {
                    trackInfoItem = item;
                    final StreamTrackInfoCallback callback = new StreamTrackInfoCallback(this, item);
                    final RemoteInfoTask task = new RemoteInfoTask(callback);
                    trackInfoTask = task;
                    task.execute(item.getUri());
                } else {
                    trackInfoItem = item;
                    final TrackInfoMetadataListener callback = new TrackInfoMetadataListener(this, item);
                    if (item.isAsset()) {
                        final AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;
                        try {
                            final String ref = item.getUri();
                            // Asset paths are the playlist folder plus the item URI, so folder
                            // radio and URI a.mp3 give radio/a.mp3; with no folder the URI is used
                            // alone.
                            String path = playlist != null ? playlist.getFolder() : null;
                            if (path == null || "".equals(path)) {
                                path = ref;
                            } else {
                                path += "/" + ref;
                            }
                            final AssetFileDescriptor afd = getAssets().openFd(path);
                            task.execute(afd);
                        } catch (final IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable5(this, item));
                            }
                        }
                    } else {
                        final TrackInfoLoader task = new TrackInfoLoader(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // should have a non-null AudioItem at this point
                if (handler != null) {
                    // A null item leaves nothing to fetch, so an error runnable is posted and the
                    // failure is logged to analytics.
                    handler.post(new UnableToGetTrackInfoRunnable2(this));
                }
                Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ERROR) {
            // DialogHelper refreshes the error dialog each time it is shown.
            DialogHelper.prepareDialog(dialog);
        }
    }
}
