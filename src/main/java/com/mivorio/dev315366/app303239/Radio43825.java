/*
 * Shows a list of radio tracks and drives a bound audio service to play, pause, stop and step
 * through them. The tracks come either from resource arrays or from a cached JSON playlist. The
 * playlist field is shared with the service: each action first hands the service this activity's
 * playlist, then sends a command intent. Broadcast receivers registered in onStart and removed in
 * onStop carry state, position and title changes back into the controls. Loading, expanding and
 * saving the playlist run in a separate playlist manager service, and its result is read from a
 * static holder when the matching broadcast arrives.
 */
package com.mivorio.dev315366.app303239;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

public class Radio43825 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Static, so one helper serves every instance; in this class it is only asked for the "list"
	 * action bar style in onCreate.
	 */
	private static ThemeHelper listThemeHelper = new ThemeHelper();
	/**
	 * -1 means the theme is not resolved yet; onCreate looks it up once and keeps it for the
	 * action bar and share-title fallbacks.
	 */
	int themeId = -1;
	
	/**
	 * Playlist shown in the list; null until onCreate builds it or a playlist manager broadcast
	 * delivers one, so most methods check it before use. The service may hold this same object or
	 * a different playlist that only matches it.
	 */
	Playlist playlist;
	
	/**
	 * The play and pause buttons are found lazily, because the controls layout is inflated from a
	 * ViewStub in onCreate and may be absent.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Refreshed from stored preferences in every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One toast is reused by showToast, so a new message replaces the text of the same toast
	 * rather than creating another.
	 */
	private Toast toast = null;
	
	SeekBar seekBar;
	/**
	 * Bound service instance; null before binding completes and again after onDestroy, so callers
	 * check it or go through isPlayingThisPlaylist.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	
	/**
	 * serviceBound is true once bound. serviceBinding marks a bind request in flight so onStart
	 * does not send a second one; onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * These three flags gate the ringtone, notification and alarm entries in the context menu and
	 * their handlers; they start false, so those entries stay hidden.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	/**
	 * Gates the per-track share entry in the context menu and its handler.
	 */
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action from the options menu.
	 */
	private boolean showShareAction = false;
	boolean timeHidden = false;
	TextView currentTimeView;
	private TextView trackTitleView;
	
	static private boolean dummyFlag = true;
	
	private PlaylistCacheTask refreshTask;
	PlaylistCacheTask playlistTask;
	/**
	 * The refresh menu item is kept only while this is true; it is set for expandable playlists
	 * and saved across recreation.
	 */
	private boolean refreshNeeded;
	/**
	 * A pending request to show the refresh spinner, kept until the refresh menu item exists.
	 */
	private boolean showRefreshProgress;
	private MenuItem refreshMenuItem;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * True when the track resources describe a playlist that must be expanded by the playlist
	 * manager rather than built directly.
	 */
	private boolean playlistExpandable;
	private ImageView backgroundImage;
	/**
	 * List scroll state captured in onRestoreInstanceState and applied once in onResume, then
	 * cleared.
	 */
	private Parcelable savedListState;
	private SetRingtoneReceiver ringtoneReceiver;
	private View trackInfoView;
	/**
	 * Running track info loader; cancelled in onDestroy.
	 */
	TrackInfoTask infoLoadTask;
	/**
	 * Item whose details are being fetched for the info dialog; saved under "GettingTrackInfo" so
	 * a recreated activity knows a fetch was under way.
	 */
	AudioItem pendingTrackInfoItem;
	boolean showingTrackInfo;
	/**
	 * The trackInfo fields are read by onPrepareDialog to fill the info dialog, and are saved and
	 * restored with the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * One-shot request for updateList to start track 0; onCreate resets it to false.
	 */
	boolean needsSelectionRestore;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing; it is saved
	 * across recreation and compared with the no-track string by the receivers.
	 */
	String statusText;
	
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean configurationRetained;
	
	/**
	 * Created with the activity, so the failure runnables for track info that are posted to it run
	 * on the main thread.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	/**
	 * Added to a list position to get a playlist index. With an offset of 2, row 3 maps to track
	 * 5.
	 */
	private int playlistOffset;
	
	/**
	 * Builds the share text as title, then an optional parenthesised list, then an optional URI,
	 * wrapped in the listening_to format. For example, title "Song", no album, artist "Band" and
	 * year "1999" give "Song (Band, 1999)".
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying;
		if (item == null) {
			nowPlaying = "";
		}
		else {
			String name = item.getTitle();
			if (name != null && name.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// The parenthesis opens only if at least one of album, artist and year is
				// non-empty; its parts keep that order and are joined by ", ".
				if (hasAlbum || hasArtist || hasYear) {
					name += " (";
					if (hasAlbum) {
						name += album;
						if (hasArtist) {
							name += ", " + artist;
						}
						if (hasYear) {
							name += ", " + year;
						}
					}
					else if (hasArtist) {
						name += artist;
						if (hasYear) {
							name += ", " + year;
						}
					}
					else if (hasYear) {
						name += year;
					}
					name += ")";
				}
				// A shareable URI is added after a space, so "Song (Band)" becomes "Song (Band) "
				// followed by the URI.
				if (item.hasShareableUri()) {
					if (name.length() > 0) {
						name += " ";
					}
					name += item.getUri();
				}
				nowPlaying = name;
			}
			else {
				// With no title, only the URI is used, even when album, artist or year exist.
				String source = item.getUri();
				if (source != null && source.length() > 0) {
					nowPlaying = item.getUri();
				}
				else {
					nowPlaying = "";
				}
			}
		}
		// The empty case is still passed through the format string, so the result carries the
		// listening_to wording even when nowPlaying is "".
		return getString(R.string.listening_to, nowPlaying);
	}
	
	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
	 * the track is not a live stream and, for ringtones only, that the device has telephony. It
	 * then asks SetRingtoneService to do the work, passing the item, the playlist folder and the
	 * sound type. Each failed check shows its own long toast.
	 */
	private void setAsSound(int trackIndex, int soundType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(soundType)), Toast.LENGTH_LONG).show();
					}
					else if (!(hasPhoneService() || soundType != RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						// The result of this request arrives later as a RINGTONE_SET or ERROR
						// broadcast to SetRingtoneReceiver.
						Intent intentRingtone = new Intent(this, SetRingtoneService.class);
						intentRingtone.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_ITEM", audioItem);
						intentRingtone.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intentRingtone.putExtra("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intentRingtone);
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
			// getRingtoneTypeName accepts only the three RingtoneManager types and throws for any
			// other value.
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(soundType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON file, passing maxAgeMillis as the maximum
	 * age. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the
	 * second one triggers expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.mivorio.dev315366.app303239.Radio43825.PlaylistManager.action.LOAD",
				null, this, Radio43825_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43825_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Kept in a field so the same connection object is passed to bindService and later to
	 * unbindService, which needs the instance that was bound.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection7(this);
	
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection9(this);
	
	/**
	 * Started on the Preparing, Stopped and Playing states and stopped on Paused by
	 * AudioServiceReceiver, and stopped again after a load if the service is paused.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable2(this));
	
	/**
	 * Posted on the time view one second later by updateNowPlaying while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdater2(this);
	
	/**
	 * Shows the current playlist in the list and restores the saved scroll position.
	 */
	private void updateList(ListView listView) {
		if (listView != null) {
			// The adapter is created once; later calls only swap its playlist, so the list view
			// keeps the same adapter across loads and expansions.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43825));
			}
			else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			// Reads the activity-private preferences written by savePreferences. This is a
			// different file from the shared "AudioActivity" preferences that hold the playlist
			// and repeat modes. With nothing saved, it scrolls to row 0 at offset 0.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// needsSelectionRestore is one-shot. Track 0 starts only if the service is idle, or
			// stopped on another playlist, and the flag is cleared either way.
			if (needsSelectionRestore && playlist != null && audioService != null) {
				boolean isAudioServicePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle()
						|| (audioService.isStopped() && !isAudioServicePlaylist)) {
					playTrack(0);
				}
				needsSelectionRestore = false;
			}
		}
	}
	
	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, since they can
	 * be separate objects. It then stores the mode name under PLAYLIST_MODE, which getPlaylistMode
	 * reads back when neither playlist is available. commit writes synchronously before the toast
	 * is shown.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (this.playlist != null) {
			this.playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			this.showToast(toastMessage);
		}
	}
	
	/**
	 * Every playlist built or loaded in this class gets repeat OFF from here, whatever is stored
	 * under REPEAT_MODE.
	 */
	private static RepeatMode getOffRepeatMode() {
		return RepeatMode.OFF;
	}
	
	/**
	 * Sets the repeat mode on the service and on the activity's playlist, then stores its name
	 * under REPEAT_MODE. The repeat button in onClick reads that stored value, not the playlist,
	 * to pick the next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}
		
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			this.showToast(toastMessage);
		}
	}
	
	/**
	 * A null or empty message is ignored; otherwise the shared short toast gets the new text and
	 * is shown again.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}
	
	/**
	 * Shows exactly one of play and pause. Pause is shown only when the service reports playing
	 * and also holds this playlist, so playback of another playlist leaves this screen showing
	 * play.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		isPlaying = isPlaying && this.isPlayingThisPlaylist();
		if (this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (isPlaying) {
				this.playButton.setVisibility(View.GONE);
			}
			else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			if (isPlaying) {
				this.pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Needs a bound cache service; if it is unbound, or the URI is null or empty, the answer is
	 * false without touching the file system.
	 */
	boolean isCachedFile(String uri) {
		return this.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(this.audioCacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Starts a track by index. It marks the index current in the local playlist, hands the
	 * playlist to the service with autoplay off, and sends the play action with TRACK_INDEX. It
	 * binds first if the service is not bound yet.
	 */
	void playTrack(int trackIndex) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(trackIndex);
		}
		// The item is read through the list adapter, so if the adapter returns null for this index
		// nothing is sent to the service.
		AudioItem item = (AudioItem)this.getListAdapter().getItem(trackIndex);
		if (item != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.refresh();
			this.audioService.setAutoPlay(false);
			// The intent targets the bound service's own class and play action; startService runs
			// before any bind, so the command is sent even while binding is in progress.
			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", trackIndex);
			this.startService(intent);
			// updateNowPlaying writes the title only while trackTitleView is null, so clearing it
			// makes the new track's text show up.
			this.trackTitleView = null;
			if (!this.serviceBound) {
				this.serviceBinding = true;
				this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				this.updateNowPlaying();
			}
		}
	}
	
	/**
	 * Moves the service onto newPlaylist while keeping its place. This matters only when the
	 * service's playlist differs from the activity's but matches newPlaylist. In that case the
	 * old current index is kept if it still points at the service's current item. Otherwise
	 * newPlaylist is searched first by item and then by URI. An index of -1 or any other invalid
	 * index leaves newPlaylist's current track unchanged.
	 */
	static void updateServicePlaylist(Radio43825 listActivity, Playlist newPlaylist) {
		if (listActivity.audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = listActivity.audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.prepareComparison();
				// When the service already holds a playlist equal to the activity's, the index
				// search is skipped and only the playback state and the playlist swap below apply.
				if (!oldPlaylist.isEqualTo((Object)listActivity.playlist)) {
					if (!oldPlaylist.matches(newPlaylist)) {
						return; // not a playlist match
					}
					int newTrackIndex = oldPlaylist.getCurrentIndex();
					// Example: the old index is 3, but the service plays item X. If X sits at
					// index 5 in newPlaylist, 5 is chosen. If X cannot be found by item or by URI,
					// the result is -1.
					if (newTrackIndex == -1 || !AudioItem.isSameItem(oldPlaylist.getItem(newTrackIndex), listActivity.audioService.getCurrentItem())) {
						AudioItem currentItem = listActivity.audioService.getCurrentItem();
						if (currentItem != null) {
							newTrackIndex = newPlaylist.indexOf(currentItem);
							if (newTrackIndex == -1) {
								newTrackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							newTrackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(newTrackIndex)) {
						newPlaylist.setCurrentIndex(newTrackIndex);
					}
				}
				// Copies the service's playback state onto newPlaylist whenever the service had a
				// playlist, so list rows can show playing or paused on the right track.
				newPlaylist.setPlaybackState(listActivity.audioService.getState());
			}
			// Reached unless the match check returned early; a service with no playlist simply
			// takes newPlaylist.
			listActivity.audioService.setPlaylist(newPlaylist);
			listActivity.audioService.refresh();
		}
	}
	
	/**
	 * Finds the time view lazily and does nothing if the layout has none.
	 */
	void setCurrentTime(String time) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (this.currentTimeView != null) {
			this.currentTimeView.setText(time);
		}
	}
	
	/**
	 * statusText is set before the view lookup, so the text survives recreation through
	 * onSaveInstanceState even when no title view exists.
	 */
	private void setTrackTitle(String title) {
		this.statusText = title;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(title);
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to display names for toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = this.getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = this.getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = this.getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Rebuilds the playlist from resources through the playlist manager. It builds an empty named
	 * playlist with the current playlist mode and repeat off, and places it in the manager's
	 * static slot. It then sends EXPAND with the file, title, description and type array ids and
	 * asks for a save afterwards. The PLAYLIST_EXPANDED broadcast reads the slot back, and the
	 * spinner shown here is hidden on that broadcast or on ERROR_EXPANDING.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev315366.app303239.Radio43825.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio43825_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setName("Radio43825/radio_playlist_303239_315366_43825").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode())
			.setRepeatMode(getOffRepeatMode())
			.setOwner(this.getClass().getName())
			.build();
		// If the builder returns null, no expansion starts; a toast is shown and the list is
		// redrawn with whatever playlist is already held.
		if (newPlaylist != null) {
			Radio43825_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio43825_track_files);
			expandIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio43825_track_titles);
			expandIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio43825_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio43825_track_types);
			expandIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43825_playlist.json");
			expandIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(Radio43825.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.updateList(this.getListView());
		}
	}

	/**
	 * Picks the playlist mode by priority: the activity's playlist first, then the service, then
	 * the stored PLAYLIST_MODE. The default is SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.getPlaylistMode();
			}
			else if (this.audioService != null) {
				mode = this.audioService.getPlaylistMode();
			}
			else {
				// Used only with no playlist and no service; a missing or unknown stored name
				// leaves SEQUENTIAL. For example, a stored "SHUFFLE" gives SHUFFLE, and a stored
				// "BOGUS" gives SEQUENTIAL.
				mode = PlaylistMode.SEQUENTIAL;
				SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
				String savedMode = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
				if (savedMode != null) {
					try {
						mode = PlaylistMode.valueOf(savedMode);
					}
					catch (IllegalArgumentException e) {
						mode = PlaylistMode.SEQUENTIAL;
					}
				}
			}
		}
		return mode;
	}

	/**
	 * Saves the scroll position as the first visible row plus the top offset of the first child
	 * view. For example, row 4 scrolled 12 pixels above the list edge is stored as 4 and -12, and
	 * updateList restores it with setSelectionFromTop. It also stores the player state and the
	 * current track index when a playlist exists.
	 */
	private void savePreferences() {
		int i =  getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child view, so the offset falls back to 0.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", i);
				editor.putInt("listTop", top);
				if (this.playlist != null) {
					editor.putString("playerState", this.playlist.getPlayerState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// The tracker hears about the press before super handles it, which normally finishes the
		// activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Dispatches clicks from the control buttons by view id.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {
					// Hands the service this playlist before play, so TRACK_INDEX refers to this
					// list; without a playlist the index falls back to 0.
					this.audioService.setPlaylist(this.playlist);
					this.audioService.refresh();
					Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					int trackIndex = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev315366.app303239.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
					startService(intent);
					Analytics.trackEvent("Radio", "Play", "Radio43825");
				}
			}
			else if (id == R.id.pause) {
				if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// When the service holds this playlist, previous and next go to the service.
				// Otherwise only the local current index moves and the list redraws; no playback
				// starts.
				if (this.isPlayingThisPlaylist()) {
					Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
					startService(intent);
				}
				else {
					if (this.playlist != null) {
						this.playlist.previous();
						BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (this.isPlayingThisPlaylist()) {
					Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
					startService(intent);
				}
				else {
					if (this.playlist != null) {
						this.playlist.advance(AdvanceMode.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as shuffle on, so this click turns it off.
				if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					this.setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					this.setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Cycles the stored repeat mode OFF, ONE_TRACK, ALL_TRACKS and back to OFF; a
				// missing or unknown stored name counts as OFF, so the first click gives
				// ONE_TRACK.
				RepeatMode nextMode;
				RepeatMode currentMode = RepeatMode.OFF;
				SharedPreferences repeatPrefs = this.getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", MODE_PRIVATE);
				String savedRepeat = repeatPrefs != null ? repeatPrefs.getString("REPEAT_MODE", null) : null;
				if (savedRepeat != null) {
					try {
						currentMode = RepeatMode.valueOf(savedRepeat);
					}
					catch (IllegalArgumentException e) {
						currentMode = RepeatMode.OFF;
					}
				}
				switch (currentMode) {
					case OFF:
						nextMode = RepeatMode.ONE_TRACK;
						this.setRepeatMode(nextMode, this.getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						nextMode = RepeatMode.ALL_TRACKS;
						this.setRepeatMode(nextMode, this.getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						nextMode = RepeatMode.OFF;
						this.setRepeatMode(nextMode, this.getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Each context menu item carries the list position as its item id and the action as its group
	 * id. The position plus playlistOffset gives the track index. An item id of -1, or an unknown
	 * group, goes to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean selectionHandled = false;
		int menuPosition = item.getItemId();
		if (menuPosition != -1) {
			int groupId = item.getGroupId();
			int position = playlistOffset + menuPosition;
			switch (groupId) {
				case 14:
					this.playTrack(position);
					Analytics.trackEvent("Radio", "Play", "Radio43825");
					break;
				case 15:
					this.playTrack(position);
					Analytics.trackEvent("Radio", "Play", "Radio43825");
					break;
				// Pause and stop act only when the service holds a matching playlist and this
				// position is its current index; otherwise the entry does nothing.
				case 16:
					boolean isThisPlaylist = false;
					if (this.audioService != null && this.playlist != null) {
						if (this.playlist.matches(this.audioService.getPlaylist())) {
							isThisPlaylist = this.playlist.isCurrentIndex(position);
						}
						if (isThisPlaylist) {
							this.audioService.refresh();
							this.audioService.setAutoPlay(false);
							Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
							this.startService(intent);
						}
					}
					break;
				case 17:
					isThisPlaylist = false;
					if (this.audioService != null && this.playlist != null) {
						if (this.playlist.matches(this.audioService.getPlaylist())) {
							isThisPlaylist = this.playlist.isCurrentIndex(position);
						}
						if (isThisPlaylist) {
							this.audioService.refresh();
							this.audioService.setAutoPlay(false);
							Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
							this.startService(intent);
						}
					}
					break;
				// Only records the item and opens progress dialog 3; onPrepareDialog starts the
				// actual info fetch.
				case 6:
					if (this.playlist != null) {
						AudioItem pendingTrackInfoItem = this.playlist.getItem(position);
						if (pendingTrackInfoItem != null) {
							boolean local = pendingTrackInfoItem.getTrackType().isLiveStream();
							this.pendingTrackInfoItem = pendingTrackInfoItem;
							this.showDialog(3);
						}
					}
					break;
				// The ringtone, notification and alarm entries check their enabled flag again
				// before calling setAsSound.
				case 1:
					if (this.ringtoneEnabled) {
						this.setAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (this.notificationSoundEnabled) {
						this.setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (this.alarmSoundEnabled) {
						this.setAsSound(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				// Shares text built from the selected item, not the playing one. An empty text
				// falls back to the listening_to format applied to the action bar title.
				case 4:
					if (this.shareEnabled) {
						Intent intent = null;
						if (this.playlist != null) {
							AudioItem audioItem = this.playlist.getItem(position);
							if (audioItem != null) {
								String trackTitle = this.buildNowPlayingText(audioItem);
								if (trackTitle.length() == 0) {
									trackTitle = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							this.startActivity(intent);
						}
					}
					break;
				// Downloads a track with autoplay; live streams and items that are not
				// downloadable are skipped. A bound cache service is called directly. Otherwise a
				// DOWNLOAD intent with FROM_URI and AUTOPLAY starts the cache service.
				case 11:
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(position);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.downloadAudio(audioItem.getUri(), false, true);
							}
							else {
								Intent intent = new Intent(
										"com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", true);
								this.startService(intent);
							}
							Analytics.trackEvent("Radio", "Play", "Radio43825");
						}
					}
					break;
				// Same request as above without autoplay: the last argument of the direct call and
				// the AUTOPLAY extra are both false.
				case 12:
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(position);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.downloadAudio(audioItem.getUri(), false, false);
							}
							else {
								Intent intent = new Intent(
										"com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", false);
								this.startService(intent);
							}
						}
					}
					break;
				// Deletes the cached copy, directly or through a DELETE intent when the cache
				// service is not bound.
				case 19:
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(position);
						if (audioItem != null) {
							if (this.audioCacheService != null) {
								this.audioCacheService.deleteAudio(audioItem.getUri());
							}
							else {
								Intent intent = new Intent(
										"com.mivorio.dev315366.app303239.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
								this.startService(intent);
							}
						}
					}
					break;
				// Cancelling needs a bound cache service; there is no intent fallback, so this
				// does nothing while it is unbound.
				case 13:
					if (this.playlist != null) {
						if (this.audioCacheService != null) {
							AudioItem audioItem = this.playlist.getItem(position);
							if (audioItem != null) {
								this.audioCacheService.cancelDownload(audioItem.getUri());
							}
						}
					}
					break;
				// Rewind. For the service's current track, it asks the service to rewind and, with
				// a bound cache service, resets the stored progress to 0. For any other track only
				// the stored progress is reset. The list redraws whenever something was changed.
				case 18:
					if (this.audioService != null && this.playlist != null) {
						boolean recache = false;
						isThisPlaylist = false;
						if (this.playlist.matches(this.audioService.getPlaylist())) {
							isThisPlaylist = this.playlist.isCurrentIndex(position);
						}
						if (isThisPlaylist) {
							this.audioService.refresh();
							this.audioService.setAutoPlay(false);
							this.audioService.processRewindRequest();
							if (this.audioCacheService != null) {
								this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
							}
							recache = true;
						}
						else if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
							recache = true;
						}
						if (recache) {
							BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Returns at once, so an unknown group skips setting selectionHandled.
				default:
					return super.onContextItemSelected(item);
			}
			selectionHandled = true;
		}
		else {
			selectionHandled = super.onContextItemSelected(item);
		}
		return selectionHandled;
	}
	
	/**
	 * Builds the screen: it inflates the radio controls, wires the buttons, applies the theme and
	 * background, and restores the track info state. It then either loads, builds or waits for the
	 * playlist, depending on whether the playlist manager is busy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_list);
		ViewStub controlStub = (ViewStub)this.findViewById(R.id.music_controls);
		if (controlStub != null) {
			controlStub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			controlStub.setInflatedId(-1);
			View inflatedControls = controlStub.inflate();
			if (inflatedControls == null) {
				controlStub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitleView = (TextView)inflatedControls.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						trackTitleView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// ignore exception and leave color unchanged
					}
				}
			}
		}
		// Only play, pause and stop get this activity as click listener here.
		if (this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		if (this.stopButton == null) {
			this.stopButton = (ImageButton)this.findViewById(R.id.stop);
		}
		if (this.stopButton != null) {
			this.stopButton.setOnClickListener(this);
		}
		Analytics.init(this);
		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, listThemeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, this.themeId);
		}
		ListView listView = this.getListView();
		// Long-pressing a row opens the context menu built in onCreateContextMenu.
		this.registerForContextMenu(listView);
		this.backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			BitmapLoader.loadScaledBitmap(this.backgroundImage, this.getResources(), R.drawable.radio43825_background_image);
		}
		View frosting = this.findViewById(R.id.background_frosting);
		if (frosting != null) {
			// The sum is 0x7F333333: dark grey at alpha 0x7F, about half opacity, laid over the
			// background image.
			frosting.setBackgroundColor(0x7F000000 + 0x00333333);
		}
		boolean trackInfoActive = false;
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch in progress or a dialog on screen counts as active track info, which later
			// shortens the cache age passed to loadPlaylist.
			trackInfoActive = this.pendingTrackInfoItem != null || this.showingTrackInfo;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}
			this.showRefreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Cleared on every creation, so updateList does not start a track from here.
		this.needsSelectionRestore = false;
		// With the manager idle, an expandable playlist is loaded from the JSON cache. Otherwise
		// the playlist is built directly from the four resource arrays and shown at once. With the
		// manager busy, its broadcast will deliver the playlist.
		if (!Radio43825_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio43825_track_types, R.array.Radio43825_track_files);
			if (this.playlistExpandable) {
				this.refreshNeeded = true;
				// one day unless track info is being shown
				long maxAgeMs = !this.showingTrackInfo && !trackInfoActive ? 86400000L : 0L;
				this.loadPlaylist(maxAgeMs);
			}
			else {
				this.playlist = new PlaylistBuilder(Radio43825.this)
					.setName("Radio43825/radio_playlist_303239_315366_43825")
					.addTracks(this, R.array.Radio43825_track_files,
							R.array.Radio43825_track_titles,
							R.array.Radio43825_track_descriptions,
							R.array.Radio43825_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode())
					.setRepeatMode(getOffRepeatMode()).setOwner(this.getClass().getName()).build();
				updateList(listView);
			}
		}
		else {
			// After recreation the restored flags are kept; on a fresh start they are computed
			// from the resources.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio43825_track_types, R.array.Radio43825_track_files);
				this.refreshNeeded = this.playlistExpandable;
			}
			if (Radio43825_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Makes the volume keys adjust media volume while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		AppInitializer.init(this);
		// Save rotation at start of activity
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			this.displayRotation = display.getRotation();
		}
	}
	
	/**
	 * Builds the per-track menu. Each item's id is the adapter position, and onContextItemSelected
	 * adds playlistOffset to it. Group ids 6, 1, 2, 3 and 4 select track info, ringtone,
	 * notification sound, alarm sound and share. Nothing is added for an invalid index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = contextMenuInfo.position + this.playlistOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, contextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony, matching the check in setAsSound.
			if (this.ringtoneEnabled && this.hasPhoneService()) {
				menu.add(1, contextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (this.notificationSoundEnabled) {
				menu.add(2, contextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmSoundEnabled) {
				menu.add(3, contextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareEnabled) {
				menu.add(4, contextMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Creates the managed dialogs: 2 is the track info view, 3 is the indeterminate progress shown
	 * while info loads, and 0 comes from DialogHelper. Their contents are filled in
	 * onPrepareDialog each time they are shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 2:
				// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
				// can read its scroll position.
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(this.trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickListener(this))
					.setOnCancelListener(new DialogCancelListener(this))
					.create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TaskCancelListener(this));
				break;
			case 0:
				dialog = DialogHelper.createDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Inflates the options menu. The share action is configured only when showShareAction is set,
	 * and the refresh item is removed unless refreshNeeded.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = this.getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (this.showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider =
						(ShareActionProvider)shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(this.createShareIntent());
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(menuInflater, menu);
		if (this.refreshNeeded) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			// A spinner request made before the menu existed is applied now that refreshMenuItem
			// is known.
			if (this.showRefreshProgress) {
				this.showRefreshProgress();
			}
		}
		else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running info task and drops the references to the service, the pending item and
	 * the background image drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = this.audioService;
		if (this.infoLoadTask != null) {
			this.infoLoadTask.cancel(true);
			this.infoLoadTask = null;
		}
		this.pendingTrackInfoItem = null;
		this.audioService = null;
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}
	
	/**
	 * A click plays the tapped track; a negative index after adding the offset is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + this.playlistOffset;
		if (trackIndex >= 0) {
			this.playTrack(trackIndex);
			Analytics.trackEvent("Radio", "Play", "Radio43825");
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles the options menu; anything not marked handled falls through to ActionBarHelper and
	 * then super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				this.savePreferences();
				this.expandPlaylist();
				Analytics.trackEvent("Radio", "Refresh", "Radio43825");
				Analytics.trackEvent("Radio", "Refresh", null);
				handled = true;
				break;
			case R.id.share:
				this.startActivity(this.createShareIntent());
				handled = true;
				break;
			// The shuffle entries leave handled false, so the item is still offered to
			// ActionBarHelper and super after the mode changes.
			case R.id.shuffle_mode_on:
				this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			// The repeat entries are handled only when a playlist exists; without one nothing
			// changes.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					this.setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			// This entry always shows the no-current-track toast and marks the item handled.
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = this.audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
		}
		// Once handled is true, neither the helper nor super sees the item.
		if (handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	
	/**
	 * Saves the list position every time the activity leaves the foreground, and ends the
	 * retained-configuration window.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		this.savePreferences();
		this.configurationRetained = false;
	}

	/**
	 * Refreshes a managed dialog just before each showing. Dialog 2 is filled from the stored
	 * trackInfo fields. Dialog 3 starts a fresh info fetch each time it appears. Dialog 0 is
	 * handed to DialogHelper.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView titleView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					// An empty or null title shows the track_has_no_title string instead.
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						titleView.setText(this.trackInfoTitle);
					}
					else {
						titleView.setText(this.getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				// The artist, album, year, shoutcast and description sections follow one rule:
				// heading, separator line and text show only for a non-empty value and are hidden
				// otherwise.
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(this.trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(this.trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(this.trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(this.trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(this.trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so it runs after the description is laid out, when the scroll
							// view can move to the restored offset.
							scrollView.post(new ScrollRunnable3(this, scrollView));
						}
					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			// Chooses the loader by track type: remote info for live streams, asset info for
			// packaged files, and a file loader for other local tracks. Each loader reports to a
			// callback bound to this activity and the item.
			AudioItem item = this.pendingTrackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					// Track info for streaming media
					this.pendingTrackInfoItem = item;
					TrackInfoCallback4 callback = new TrackInfoCallback4(this, item);
					RemoteInfoTask task = new RemoteInfoTask(callback);
					this.infoLoadTask = task;
					task.execute(item.getUri());
				}
				else {
					// Track info for local file
					this.pendingTrackInfoItem = item;
					TrackDetailsCallback callback = new TrackDetailsCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						this.infoLoadTask = task;
						// Load asset info task
						try {
							String uri = item.getUri();
							String assetDirectory = this.playlist != null ? this.playlist.getFolder() : null;
							if (assetDirectory != null && !"".equals(assetDirectory)) {
								// Asset paths are relative to the playlist folder; folder "audio"
								// and URI "a.mp3" open "audio/a.mp3".
								uri = assetDirectory + '/' + uri;
							}
							task.execute(this.getAssets().openFd(uri));
						}
						catch (IOException e) {
							e.printStackTrace();
							this.infoLoadTask = null;
							this.pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new ErrorTrackInfoRunnable(this, item));
							}
						}
					}
					else {
						TrackInfoLoader loader = new TrackInfoLoader(callback);
						this.infoLoadTask = loader;
						loader.execute(item.getUri());
					}
				}
			}
			else {
				// With no pending item, a failure runnable is posted and the error is reported to
				// analytics.
				if (handler != null) {
					handler.post(new TrackInfoFailureRunnable(this));
				}
				Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == 0) {
			DialogHelper.prepareDialog(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed on return. A stored EXPANDED status re-expands from
	 * resources, SAVED reloads the JSON with a one-day maximum age, and any other status does
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus playlistStatus = Radio43825_PlaylistManager.getStoredStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			}
			else if (playlistStatus == PlaylistStatus.SAVED) {
				this.loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume applies it to the list view.
		this.savedListState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (this.savedListState != null) {
			getListView().onRestoreInstanceState(this.savedListState);
			this.savedListState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Only records that a configuration change is retaining state; it returns whatever super
		// returns.
		this.configurationRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the state that onCreate and onRestoreInstanceState read back, under the same keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		this.savedListState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", this.savedListState);
		if (this.pendingTrackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The scroll offset is written only while the info dialog is showing; otherwise the key is
		// absent and onCreate reads 0.
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", this.showRefreshProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", this.refreshNeeded);
		savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		savedInstanceState.putString("StatusText", this.statusText);
	}
	
	/**
	 * Binds to the audio service with the START action unless a bind is done or in flight. It
	 * registers the audio, ringtone and playlist manager receivers, each only if not already
	 * present. Then it syncs the controls through updateNowPlaying. onStop undoes each
	 * registration.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(this.getSupportActionBar(), themeId);
		this.playerType = PodcastPreferences.getPlayerType(this);
		if (!this.serviceBound && !this.serviceBinding) {
			this.serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev315366.app303239.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3);
			this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (this.audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new AudioServiceReceiver(Radio43825.this);
			if (this.audioServiceReceiver != null) {
				this.registerReceiver(this.audioServiceReceiver, intentFilter);
			}
		}
		if (this.ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new SetRingtoneReceiver(Radio43825.this);
			if (this.ringtoneReceiver != null) {
				this.registerReceiver(this.ringtoneReceiver, intentFilter);
			}
		}
		if (this.playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303239.Radio43825.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43825.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43825.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43825.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev315366.app303239.Radio43825.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new PlaylistManagerReceiver(Radio43825.this);
			if (this.playlistManagerReceiver != null) {
				this.registerReceiver(this.playlistManagerReceiver, intentFilter);
			}
		}
		this.updateNowPlaying();
		Analytics.startSession(this, "Radio");
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * cancels the refresh task, unbinds, unregisters the three receivers and drops cached views,
	 * so the next onStart starts clean.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (this.playlistExpandable && !Radio43825_PlaylistManager.isSavingOrExpanding(this)) {
			this.savePlaylist();
		}
		if (this.refreshTask != null) {
			this.refreshTask.cancel(true);
			this.refreshTask = null;
		}
		// Unbinding uses the same connection object that was bound; both flags are cleared so
		// onStart binds again.
		if (this.serviceBound) {
			unbindService(audioServiceConnection);
			this.serviceBound = false;
			this.serviceBinding = false;
		}
		if (this.audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.ringtoneReceiver != null) {
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		// Clearing the cached views makes the next updateNowPlaying rewrite the title and forces
		// the seek bar to be found again.
		this.trackTitleView = null;
		this.seekBar = null;
		this.hideRefreshProgress();
		ActivityTracker.onStop(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}

	/**
	 * Sets the seek bar to 0 and the time text to "0:00"; the seek bar is found lazily here.
	 */
	private void resetSeekBar() {
		if (this.seekBar == null) {
			this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		}
		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		}
		this.setCurrentTime("0:00");
	}

	/**
	 * Shows a spinner in place of the refresh item. If the menu is not built yet, it only records
	 * the request, which onCreateOptionsMenu replays and onSaveInstanceState keeps across
	 * recreation.
	 */
	private void showRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.showRefreshProgress = false;
		}
		else {
			this.showRefreshProgress = true;
		}
	}
	
	/**
	 * Removes the spinner if the item exists and always clears the pending request.
	 */
	final void hideRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		this.showRefreshProgress = false;
	}
	
	/**
	 * This checks only whether the service holds this playlist (matches). It does not check
	 * whether anything is playing, so it is also true when paused or stopped. It is false while
	 * the service is unbound or no playlist is loaded.
	 */
	final boolean isPlayingThisPlaylist() {
		if (this.audioService != null && this.playlist != null) {
			Playlist servicePlaylist = this.audioService.getPlaylist();
			return this.playlist.matches(servicePlaylist);
		}
		else {
			return false;
		}
	}
	
	/**
	 * Syncs the controls with the service, but only when the service holds this playlist. The
	 * title is written only while trackTitleView is null. A position of -1 shows "0:00", and while
	 * playing a position update is scheduled one second later.
	 */
	final void updateNowPlaying() {
		if (this.audioService != null && this.isPlayingThisPlaylist()) {
			if (this.audioService.hasCurrentTrack()) {
				if (this.trackTitleView == null) {
					this.setTrackTitle(this.audioService.getNowPlayingText());
				}
				int pos = this.audioService.getPosition();
				if (pos != -1) {
					this.setCurrentTime(TimeFormatter.format(pos));
				}
				else {
					this.setCurrentTime("0:00");
				}
				boolean playing = this.audioService.isPlaying();
				if (playing && this.currentTimeView != null) {
					this.currentTimeView.postDelayed(positionUpdater, 1000L);
				}
			}
			else { // no current track
				this.setCurrentTime("0:00");
			}
			this.updatePlayPauseButtons(this.audioService.isPlaying());
		}
	}
	
	/**
	 * A missing telephony manager counts as having phone service; otherwise any phone type except
	 * NONE does.
	 */
	private boolean hasPhoneService() {
		TelephonyManager manager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Builds the share intent text by priority. First comes the service's now-playing text, unless
	 * it is empty or the no_track string, plus a shareable URI. Next comes the playlist's current
	 * item through buildNowPlayingText. Last comes the listening_to format applied to the action
	 * bar title.
	 */
	private Intent createShareIntent() {
		String trackTitle = "";
		if (this.audioService != null && this.audioService.hasCurrentTrack()) {
			String nowPlaying = this.audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
				trackTitle = this.getString(R.string.listening_to, nowPlaying);
			}
			AudioItem audioItem = this.audioService.getCurrentItem();
			if (audioItem != null && audioItem.hasShareableUri()) {
				if (trackTitle.length() > 0) {
					trackTitle += " ";
				}
				trackTitle += audioItem.getUri();
			}
		}
		else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			trackTitle = this.buildNowPlayingText(this.playlist.getCurrentItem());
		}
		if (trackTitle.length() == 0) {
			trackTitle = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
		return intent;
	}
	
	/**
	 * The playlist is placed in the manager's static slot before SAVE is sent, so the save request
	 * and the slot refer to the same playlist.
	 */
	final void savePlaylist() {
		Intent savePlaylistIntent = new Intent(
				"com.mivorio.dev315366.app303239.Radio43825.PlaylistManager.action.SAVE",
				null, this, Radio43825_PlaylistManager.class);
		savePlaylistIntent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43825_playlist.json");
		Radio43825_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylistIntent);
	}
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio43825 radio;
		
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	
	/**
	 * Turns audio service broadcasts into control updates. Every broadcast is ignored unless this
	 * activity's playlist matches the service's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Radio43825 radio;
		public AudioServiceReceiver(final Radio43825 radio) {
			super();
			this.radio = radio;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			if (radio.isPlayingThisPlaylist()) {
				if ("com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED".equals(intentAction)) {
					String state = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.STATE");
					intent.getIntExtra("com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 0);
					switch (PlaybackState.valueOf(state)) {
						// Preparing shows the pause button, starts the timer, makes the time
						// visible and resets the seek position and time to zero.
						case Preparing:
							if (radio.audioService != null) {
								radio.setTrackTitle(radio.audioService.getNowPlayingText());
							}
							radio.updatePlayPauseButtons(true);
							if (radio.progressTimer != null && radio.currentTimeView != null) {
								radio.progressTimer.start();
								radio.currentTimeView.setVisibility(View.VISIBLE);
							}
							if (radio.seekBar != null) {
								radio.seekBar.setProgress(0);
							}
							radio.setCurrentTime("0:00");
							break;
						// Stopped resets the seek bar and shows play. The title is cleared unless
						// it already holds the no_track text.
						case Stopped:
							radio.resetSeekBar();
							radio.updatePlayPauseButtons(false);
							if (radio.progressTimer != null && radio.currentTimeView != null) {
								radio.progressTimer.start();
								radio.currentTimeView.setVisibility(View.VISIBLE);
							}
							// keep "No Track" message if already set, otherwise clear the track title
							if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
								radio.setTrackTitle("");
							}
							break;
						case Playing:
							radio.updateNowPlaying();
							radio.updatePlayPauseButtons(true);
							if (radio.progressTimer != null && radio.currentTimeView != null) {
								radio.progressTimer.start();
								radio.currentTimeView.setVisibility(View.VISIBLE);
							}
							break;
						// Paused shows play and stops the timer, leaving the last time on screen.
						case Paused:
							radio.updatePlayPauseButtons(false);
							if (radio.progressTimer != null) {
								radio.progressTimer.stop();
							}
							break;
						default:
							break;
					}
					// The list redraws after every state change so the rows reflect the new state.
					BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else if ("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED".equals(intentAction)) {
					// Without a seek bar only the time text changes; the bar is found lazily by
					// resetSeekBar.
					if (radio.seekBar != null) {
						int pos = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
						radio.seekBar.setProgress(pos);
						radio.setCurrentTime(TimeFormatter.format(pos));
					}
					else {
						int pos = intent.getIntExtra("com.mivorio.dev315366.app303239.extra.SEEK_POSITION", 0);
						radio.setCurrentTime(TimeFormatter.format(pos));
					}
				}
				else if ("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
					String newTrackTitle = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.NOW_PLAYING_TEXT");
					// Empty text becomes no_track. While stopped, other text is replaced by ""
					// unless the title already shows no_track; so "Song" arriving while stopped
					// shows nothing.
					if (newTrackTitle == null || newTrackTitle.length() == 0) {
						newTrackTitle = radio.getString(R.string.no_track);
					}
					else if (radio.audioService != null
							&& radio.audioService.getState() == PlaybackState.Stopped) {
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							// clear title when stream is stopped unless we're showing "No Track"
							newTrackTitle = "";
						}
					}
					radio.setTrackTitle(newTrackTitle);
				}
				else if ("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED".equals(intentAction)) {
				}
				else if ("com.mivorio.dev315366.app303239.broadcast.ERROR".equals(intentAction)) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303239.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						radio.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}
	
	/**
	 * Applies playlist manager results. Loaded and expanded playlists replace the activity's
	 * playlist, a failed load triggers expansion, and an expansion error hides the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio43825 radio;
		public PlaylistManagerReceiver(final Radio43825 radio) {
			super();
			this.radio = radio;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app303239.Radio43825.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist field is replaced, so it compares the service with
				// the old playlist; a service with no playlist also counts as a match.
				boolean isAudioServicePlaylist = this.radio.audioService != null
						&& (this.radio.audioService.getPlaylist() == null || this.radio.audioService.getPlaylist().matches(this.radio.playlist));
				RepeatMode repeatMode = getOffRepeatMode();
				PlaylistMode playlistMode = this.radio.getPlaylistMode();
				Playlist loadedPlaylist = Radio43825_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					this.radio.playlist = loadedPlaylist;
					// Repeat is reset to OFF while the playlist mode is carried over from the
					// previous state.
					this.radio.playlist.setRepeatMode(repeatMode);
					this.radio.playlist.setPlaylistMode(playlistMode);
					updateServicePlaylist(this.radio, this.radio.playlist);
					this.radio.updateList(this.radio.getListView());
					// The loaded playlist is saved straight back through the manager.
					this.radio.savePlaylist();
					// A service that was on the old playlist is moved onto the new object and
					// refreshed, even if updateServicePlaylist returned early.
					if (isAudioServicePlaylist) {
						this.radio.audioService.setPlaylist(this.radio.playlist);
						this.radio.audioService.refresh();
					}
					this.radio.updateNowPlaying();
					// A paused service keeps its timer stopped after updateNowPlaying.
					if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist()
							&& this.radio.audioService.getState() == PlaybackState.Paused) {
						if (this.radio.progressTimer != null) {
							this.radio.progressTimer.stop();
						}
					}
				}
			}
			else if ("com.mivorio.dev315366.app303239.Radio43825.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// With no usable saved playlist, the list is rebuilt from resources.
				this.radio.expandPlaylist();
			}
			else if ("com.mivorio.dev315366.app303239.Radio43825.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isAudioServicePlaylist = this.radio.audioService != null
						&& (this.radio.audioService.getPlaylist() == null || this.radio.audioService.getPlaylist().matches(this.radio.playlist));
				RepeatMode repeatMode = getOffRepeatMode();
				PlaylistMode playlistMode = this.radio.getPlaylistMode();
				Playlist expandedPlaylist = Radio43825_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					// Handled like a load, but nothing is saved here, since the expand request
					// already asked the manager to save.
					this.radio.playlist = expandedPlaylist;
					this.radio.playlist.setRepeatMode(repeatMode);
					this.radio.playlist.setPlaylistMode(playlistMode);
					updateServicePlaylist(this.radio, this.radio.playlist);
					this.radio.updateList(this.radio.getListView());
					if (isAudioServicePlaylist) {
						this.radio.audioService.setPlaylist(this.radio.playlist);
						this.radio.audioService.refresh();
					}
				}
				// The spinner is hidden even when no expanded playlist was delivered.
				this.radio.hideRefreshProgress();
			}
			else if ("com.mivorio.dev315366.app303239.Radio43825.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.mivorio.dev315366.app303239.Radio43825.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusValue = intent.getStringExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS");
				if (statusValue != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
					// Only ERROR_EXPANDING changes the screen, by hiding the refresh spinner.
					switch (status) {
						case ERROR_EXPANDING:
							this.radio.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}
	
	public class SetRingtoneReceiver extends BroadcastReceiver { 
		final Radio43825 radio;
		
		public SetRingtoneReceiver(final Radio43825 radio) {
			super();
			this.radio = radio;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.mivorio.dev315366.app303239.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
}
