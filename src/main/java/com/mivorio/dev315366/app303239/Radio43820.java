/*
 * Shows a radio playlist as a list with play, pause, stop, previous, next, shuffle and repeat
 * controls. Playback runs through a bound AudioService, which is driven by starting its play,
 * pause, stop, next and previous actions. Expandable playlists are loaded, expanded and saved by
 * Radio43820_PlaylistManager; it passes them over through its static current playlist and answers
 * with broadcasts to the playlist manager receiver. onStart binds the service and registers three
 * receivers, which call back into the package-private members here; onStop saves the playlist,
 * unbinds and unregisters them. The scroll position and the repeat and playlist modes are written
 * to shared preferences, and track info dialogs survive recreation through the instance state
 * bundle.
 */
package com.mivorio.dev315366.app303239;

import android.app.Activity;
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

public class Radio43820 extends SherlockListActivity implements View.OnClickListener
{
   // IDs for dialogs
   private static final int WAIT_DIALOG = 0;
   /**
    * Dialog IDs passed to showDialog. onCreateDialog builds the dialog for each ID and
    * onPrepareDialog fills it, so the values must stay distinct.
    */
   private static final int TRACK_INFO_DIALOG = 2;
   private static final int GET_TRACK_INFO_PROGRESS_DIALOG = 3;

   // Context menu groups
   private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
   /**
    * The group ID picks the action in onContextItemSelected, while the item ID carries the list
    * row. onCreateContextMenu adds only the track info, ringtone, notification, alarm and share
    * groups.
    */
   private static final int CONTEXT_MENU_GROUP_NOTIFICATION_SOUND = 2;
   private static final int CONTEXT_MENU_GROUP_ALARM_SOUND = 3;
   private static final int CONTEXT_MENU_GROUP_SHARE = 4;
   private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
   private static final int CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
   private static final int CONTEXT_MENU_GROUP_DOWNLOAD = 12;
   private static final int CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
   private static final int CONTEXT_MENU_GROUP_PLAY = 14;
   private static final int CONTEXT_MENU_GROUP_PLAY_NOW = 15;
   private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
   private static final int CONTEXT_MENU_GROUP_STOP = 17;
   private static final int CONTEXT_MENU_GROUP_SEEK_TO_BEGINNING = 18;
   private static final int CONTEXT_MENU_GROUP_DELETE = 19;

   // Helper objects
   private static ThemeHelper themeHelper = new ThemeHelper();

   // Theme and player type
   private int themeId = -1;
   /**
    * Read again from PodcastPreferences on every onStart.
    */
   private PlayerType streamType = PlayerType.STREAM;

   // User interface
   private ImageView backgroundImage;
   private TextView trackTitleView;
   /**
    * Looked up lazily by setCurrentTime. It is package-private so the audio service receiver can
    * change its visibility, and refreshPlaybackUi posts the progress updater on it.
    */
   TextView currentTimeView;
   /**
    * Package-private so the audio service receiver can move it. The activity only clears it, in
    * onStop, and the receiver looks it up again on a Stopped state, so every use null-checks it.
    */
   SeekBar seekBar;
   /**
    * The button fields are found in onCreate, and found again lazily by updatePlayPauseButtons
    * while they are still null.
    */
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;

   // Track info dialog
   private View trackInfoView;
   /**
    * Track info texts that onPrepareDialog shows. They are saved in onSaveInstanceState and
    * restored in onCreate, so the dialog can be rebuilt after recreation.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Stored in the bundle only while the dialog is showing; otherwise onCreate restores 0.
    */
   int trackInfoScrollY;
   /**
    * Set when a track info request starts. A non-null value is saved as GettingTrackInfo and tells
    * onCreate that a fetch was under way. It is cleared when an asset can't be opened and in
    * onDestroy.
    */
   AudioItem trackInfoItem = null;
   /**
    * Saved and restored with the instance state. onPrepareDialog fills the track info dialog only
    * while this is true.
    */
   boolean showingTrackInfo = false;

   // Toast messages
   private Toast toast = null;
   
   // Service connection variables
   boolean cacheServiceBound;
   /**
    * onStart binds only when neither flag is set, and playTrack binds with its play intent when
    * serviceConnected is false. onStop unbinds and resets both flags only when serviceConnected is
    * true.
    */
   boolean serviceConnected = false;
   private boolean serviceBinding = false;
   /**
    * Nulled in onDestroy. Uses null-check it, so a command given before the connection exists does
    * nothing.
    */
   AudioService audioService;
   AudioCacheService audioCacheService;
   
   // Broadcast receivers
   private Radio43820$AudioServiceReceiver audioServiceReceiver;
   /**
    * Each receiver is created and registered in onStart only while its field is null, and it is
    * unregistered and nulled in onStop, so it is registered once per start.
    */
   private Radio43820$SetRingtoneReceiver setRingtoneReceiver;
   private Radio43820$PlaylistManagerReceiver playlistManagerReceiver;

   // Context menu items for playlist items
   private boolean ringtoneEnabled = false;
   /**
    * These flags gate both the entries onCreateContextMenu adds and the work onContextItemSelected
    * does for them. The ringtone entry also needs phone hardware.
    */
   private boolean notificationEnabled = false;
   private boolean alarmEnabled = false;
   private boolean shareEnabled = true;
   /**
    * Decides in onCreateOptionsMenu whether the share item gets a share provider or is removed.
    */
   private boolean shareMenuEnabled = false;
   
   // The playlist
   Playlist playlist;
   /**
    * Added to list row positions to get playlist indexes. With its default of 0, a row position is
    * the playlist index.
    */
   private int positionOffset;
   /**
    * The last text passed to setTrackTitle, kept even when the title view is missing. It is saved
    * as StatusText, and the receivers compare it with the no-track string.
    */
   String statusText;
   
   // Information for getting track info
   TrackInfoTask trackInfoAsyncTask;
   
   //-------------------------------------
   // Initialize track info related values
   //-------------------------------------
   {
      // Track info dialog
      trackInfoTitle = null;
      trackInfoAlbum = null;
      trackInfoArtist = null;
      trackInfoYear = null;
      trackInfoShoutcast = null;
      trackInfoDescription = null;
      trackInfoScrollY = 0;
      
      // Item whose track info is being fetched
      trackInfoItem = null;
   }
      
   // Playlist loader task
   private PrimaryCacheRefreshTask loadTask;

   // Background task
   PrimaryCacheRefreshTask backgroundTask;
   
   // Boolean indicating whether or not this is the startup run of the activity
   private static boolean startupFlag = true;
   
   // Progress timer
   ProgressTimer progressTicker = new ProgressTimer(new PrimaryIndicatorBlinker(this));
   
   // Playlist manager
   private Parcelable listState = null;
   
   // Blink of the current time
   boolean timeHidden = false;
   
   // Restore playback        
   boolean restorePending;
   
   // Load/save of playlist
   private boolean playlistExpandable;
   /**
    * Set by onRetainNonConfigurationInstance and cleared in onPause.
    */
   private boolean retainingConfig;
   /**
    * Records a progress request made before the options menu exists. onCreateOptionsMenu then
    * shows the progress, and hideProgressAction clears the flag.
    */
   private boolean progressWhenReady;
   /**
    * Decides whether the options menu keeps its refresh item; it is set for expandable playlists.
    */
   private boolean needRefreshAction;
   /**
    * The refresh item while the menu has one, otherwise null. showProgressAction swaps its action
    * view for an indeterminate progress layout.
    */
   private MenuItem refreshMenuItem;
   
   // Handler
   private final Handler handler = new Handler();
   
   // Rotation
   private int rotation = -1;

   // Service connections
   private ServiceConnection playerConnection = new PrimaryPlaybackConnection(this);
   private ServiceConnection cacheConnection = new PrimaryCacheConnection(this);

   // Updates the current time while playing
   Runnable progressUpdater = new PrimaryProgressUpdater(this);

   /**
    * Load the list view with a playlist.
    * 
    * @param listView The list view used to display the playlist.
    */
   void updateList( ListView listView )
   {
      // A null list view skips everything, including the pending restore below.
      if( listView != null )
      {
         // Create the adapter (or update it with the new playlist, if it already exists):
         if( getListAdapter() == null )
            setListAdapter( new PlaylistAdapter( this, playlist, R.layout.audio_list_row_radio43820 ) );
         else
         {
            // Later calls keep the existing adapter and only give it the current playlist.
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if( adapter != null )
               adapter.setPlaylist(playlist);
         }
         
         // Set the list location
         SharedPreferences settings = getPreferences(MODE_PRIVATE);
         if (settings != null)
         {
            // These values are written by savePlayerState, and both default to 0, the top of the
            // list. setSelectionFromTop puts row listIndex listTop pixels below the top edge.
            int listIndex = settings.getInt("listIndex", 0);
            int listTop = settings.getInt("listTop", 0);
            getListView().setSelectionFromTop(listIndex, listTop);
         }
         // A pending restore starts track 0 only when the service is idle, or stopped with a
         // different playlist. That way a running session of this playlist is never restarted. The
         // flag is cleared either way, so the restore is tried once.
         if (restorePending && playlist != null && audioService != null)
         {
            boolean podcastIsInList = playlist.matches(audioService.getPlaylist());
            if (audioService.isIdle() || 
                  (audioService.isStopped() && podcastIsInList == false))
            {
               playTrack(0);
            }
            restorePending = false;
         }
      }
   }

   /**
    * Build the share text for the specified audio item.
    * 
    * @param item The audio item
    * 
    * @return The text to display.
    */
   private String getNowPlayingText( AudioItem item )
   {
      String message;
      
      message = "";
      
      // A titled item gives "title (artist, album, year)" using only the non-empty parts, followed
      // by the URI when the item reports it as shareable. For example, title "Song", artist "A",
      // no album and year "1999" give "Song (A, 1999)". An untitled item gives its URI whether or
      // not it is shareable, and a null item gives an empty message.
      if (item != null)
      {
         message = item.getTitle();
         if (message != null && message.length() > 0)
         {
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            boolean havingArtist = artist != null && artist.length() > 0;
            boolean havingAlbum = album != null && album.length() > 0;
            boolean havingYear = year != null && year.length() > 0;
            if (havingArtist || havingAlbum || havingYear)
            {
               message += " (";
               if (havingArtist)
               {
                  message += artist;
                  if (havingAlbum)
                  {
                     message += ", " + album;
                  }
                  if(havingYear)
                  {
                     message += ", " + year;
                  }
               }
               else
               {
                  if (havingAlbum)
                  {
                     message += album;
                     if (havingYear)
                     {
                        message += ", " + year;
                     }
                  }
                  else if (havingYear)
                  {
                     message += year;
                  }
               }
               message += ")";
            }
            if (item.hasShareableUri())
            {
               if (message.length() > 0)
               {
                  message += " ";
               }
               message += item.getUri();
            }
         }
         else 
         {
            message = item.getUri();
            if (message == null || message.length() <= 0)
            {
               message = "";
            }
            else
            {
               message = item.getUri();
            }
         }
      }
      
      // The message is passed into the listening_to format string whether or not it is empty.
      return getString(R.string.listening_to, message);
   }

   /**
    * Set the specified playlist item as the ringtone, notification sound or alarm sound.
    * 
    * @param position The position of the audio item.
    * @param ringtoneType The type of sound: ringtone, notification sound, or alarm sound.
    */
   private void setItemAsRingtone( int position, int ringtoneType )
   {
      String state;
      
      // Check the state of the external storage:
      state = Environment.getExternalStorageState();
      // The checks run in order: external storage mounted, a playlist present, a valid index, not
      // a live stream, and phone hardware for the ringtone type. The first check that fails shows
      // a toast and ends the method.
      if( !Environment.MEDIA_MOUNTED.equals( state ) )
      {
         String message;

         // Show a message about not being able to write to external storage:
         message = getString( R.string.unable_to_set_no_external_storage, getRingtoneTypeName( ringtoneType ) );
         Toast.makeText( this, message, Toast.LENGTH_LONG ).show();
      }
      else if( playlist != null )
      {
         AudioItem audioItem;
         
         // Get the selected item and set the ringtone
         audioItem = null;
         // An out-of-range position leaves audioItem null, which leads to the could-not-get-item
         // toast.
         if( playlist.isValidIndex(position) )
            audioItem = playlist.getItem(position);
         if( audioItem != null )
         {
            // Can't set a live stream as the ringtone
            if( audioItem.getTrackType().isLiveStream() )
            {
               Toast.makeText( this, getString(com.mivorio.dev315366.app303239.R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG ).show();
            }
            else if (hasPhoneHardware() == false && ringtoneType == RingtoneManager.TYPE_RINGTONE)
            {
               // A device without phone hardware can still set notification and alarm sounds; only
               // TYPE_RINGTONE is refused.
               Toast.makeText(this, com.mivorio.dev315366.app303239.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            }
            else
            {
               Intent intent;
               
               // SetRingtoneService receives the item, the playlist folder and the type. The
               // activity's ringtone receiver is registered for its RINGTONE_SET and ERROR
               // actions.
               intent = new Intent( this, SetRingtoneService.class );
               intent.putExtra( "com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_ITEM", (Parcelable)audioItem );
               intent.putExtra( "com.mivorio.dev315366.app303239.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder() );
               intent.putExtra( "com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_TYPE", ringtoneType );
               startService( intent );            
            }
         }
         else
         {
            String message;

            // Show a message about not being able to get the selected item:            
            message = getString( com.mivorio.dev315366.app303239.R.string.error_could_not_get_selected_item );
            Toast.makeText( this, message, Toast.LENGTH_LONG ).show();
         }
      }
      else
      {
         String message;

         // Show a message about not having a playlist:
         message = getString( com.mivorio.dev315366.app303239.R.string.error_no_playlist );
         Toast.makeText( this, message, Toast.LENGTH_LONG ).show();
      }
   }

   /**
    * Loads the playlist in the playlist file.
    * 
    * @param maxAgeMillisecs The maximum age (in milliseconds) of the playlist file for it to be loaded.
    */
   private void loadPlaylist( long maxAgeMillisecs )
   {
      // Asks the playlist manager to load Radio43820_playlist.json within the given maximum age.
      // The answer reaches the playlist manager receiver as PLAYLIST_LOADED or
      // PLAYLIST_NOT_LOADED, and in the second case the receiver expands the playlist. Callers
      // pass 86,400,000 ms (24 hours) or 0.
      Intent intent;

      // Load the playlist file:
      intent = new Intent( "com.mivorio.dev315366.app303239.Radio43820.PlaylistManager.action.LOAD", null, this, Radio43820_PlaylistManager.class );
      intent.putExtra( "com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43820_playlist.json" );
      intent.putExtra( "com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs );
      startService( intent );
   }
   
   /**
    * Set the playlist mode.
    *
    * @param playlistMode The playlist mode.
    *
    * @param message The toast message.
    */
   private void setPlaylistMode(final PlaylistMode playlistMode, final String message)
   {
      // Set the new playlist mode on the playlist and the audio service in case the playlist
      // hasn't been set in the audio service yet.
      if (playlist != null)
      {
         playlist.setPlaylistMode(playlistMode);
      }
      Playlist servicePlaylist = null;
      if (audioService != null)
      {
         servicePlaylist = audioService.getPlaylist();
      }
      if (servicePlaylist != null)
      {
         servicePlaylist.setPlaylistMode(playlistMode);
      }

      // Save the playlist mode in a preference.
      final SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", Activity.MODE_PRIVATE);
      if (sharedPreferences != null)
      {
         final SharedPreferences.Editor editor = sharedPreferences.edit();
         if (editor != null)
         {
            // Stored by enum name under PLAYLIST_MODE, in the same AudioActivity preferences file
            // that setRepeatMode writes.
            editor.putString("PLAYLIST_MODE", playlistMode.name());
            editor.commit();
         }
      }
      
      // A null message, as the options menu passes, changes the mode without a toast.
      if (message != null && message.length() > 0)
      {
         // Show the message.
         showToast(message);
      }
   }

   /**
    * Set the repeat mode
    * 
    * @param repeatMode The repeat mode
    * 
    * @param message The toast message.
    */
   private void setRepeatMode( RepeatMode repeatMode, String message )
   {
      // The service and the activity's playlist each get the mode, so it applies whether or not
      // the service holds this playlist.
      if( audioService != null )
         audioService.setRepeatMode(repeatMode);
      if( playlist != null )
         playlist.setRepeatMode(repeatMode);
      final SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", Activity.MODE_PRIVATE);
      if (sharedPreferences != null)
      {
         final SharedPreferences.Editor editor = sharedPreferences.edit();
         if (editor != null)
         {
            // The repeat button reads REPEAT_MODE to choose the next mode. It must be stored by
            // name so that RepeatMode.valueOf can read it back.
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
         }
      }

      if (message != null && message.length() > 0)
      {
         // Show the message.
         showToast(message);
      }
   }

   /**
    * Show a toast message.
    *
    * @param message
    */
   private void showToast(String message)
   {
      if (message != null && message.length() > 0)
      {
         // One Toast is created lazily and reused; each call sets new text on it and shows it
         // again.
         if (toast == null)
         {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null)
         {
            toast.setText(message);
            toast.show();
         }
      }
   }

   /**
    * Update the play and pause buttons.
    *
    * @param playing true if currently playing.
    */
   void updatePlayPauseButtons(boolean playing)
   {
      // Exactly one of the two buttons is left visible. The pause button appears only when playing
      // is true and the service holds this playlist, so a service playing another playlist leaves
      // the play button showing.
      boolean isPlaying = playing && isPlayingPlaylist();
      if (playButton == null)
      {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null)
      {
         if (isPlaying)
         {
            playButton.setVisibility(View.GONE);
         }
         else
         {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      
      if (pauseButton == null)
      {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (pauseButton != null)
      {
         if (isPlaying)
         {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else
         {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   // ------------------------------------------------------------------------
   /**
    * Play the specifed track
    * 
    * @param trackIndex
    */
   void playTrack( int trackIndex )
   {
      AudioItem audioItem;
      
      // The index is set on the playlist before the service receives it, so refresh sees the
      // chosen track.
      if (playlist != null)
      {
         playlist.setCurrentIndex(trackIndex);
      }
      // Needs the list adapter that updateList sets; trackIndex is used as the adapter position.
      audioItem = (AudioItem)getListAdapter().getItem( trackIndex );
      // Without an item or a bound service, only the playlist's current index has moved and
      // nothing plays.
      if( audioItem != null && audioService != null)
      {
         // The playlist is handed to the service and refreshed, and auto-play is turned off. Then
         // the play action carries the chosen index in TRACK_INDEX.
         audioService.setPlaylist(playlist);
         audioService.refresh();
         audioService.setAutoPlay(false);
         Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
         intent.putExtra( "com.mivorio.dev315366.app303239.extra.TRACK_INDEX", trackIndex );
         startService(intent);
         
         // refreshPlaybackUi sets the title only while trackTitleView is null, so clearing it here
         // makes the next refresh show the service's now-playing text. setTrackTitle then finds
         // the view again.
         trackTitleView = null;
         // Before the first connection, the same play intent is used to bind; once connected, the
         // UI is resynced at once.
         if (serviceConnected == false)
         {
            serviceBinding = true;
            bindService( intent, playerConnection, Context.BIND_AUTO_CREATE );
         }
         else
         {
            refreshPlaybackUi();
         }
      }
   }

   //------------------------------------------------------------------------
   /**
    * Return true if the audio with the specified URI is in the audio cache.
    * 
    * @param uri
    * @return
    */
   boolean isCached(String uri)
   {
      // Returns false without a bound cache service or for a null or empty URI. Otherwise it is
      // true only if a file exists at the path the cache service gives for the URI.
      return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getFilePath(uri)).exists();
   }

   //------------------------------------------------------------------------
   /**
    * Set the current track time text view.
    * 
    * @param progress
    */
   void setCurrentTime(String progress)
   {
      // The time view is looked up once and cached. If the layout has no such view, the text is
      // dropped.
      if (currentTimeView == null)
      {
         currentTimeView = (TextView)findViewById(R.id.time_current);
      }
      if (currentTimeView != null)
      {
         currentTimeView.setText(progress);
      }
   }
   
   //------------------------------------------------------------------------
   /**
    * Get a friendly display name for the ringtone type constant (ringtone, notification sound, or alarm sound).
    * @param type
    * @return
    */
   private String getRingtoneTypeName( int type )
   {
      String typeName;
      
      // Any value other than the three RingtoneManager types throws IllegalArgumentException. The
      // callers here pass only TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM.
      switch( type )
      {
         case RingtoneManager.TYPE_ALARM: typeName = getString( R.string.alarm_sound ); break;
         case RingtoneManager.TYPE_NOTIFICATION: typeName = getString( R.string.notification_sound ); break;
         case RingtoneManager.TYPE_RINGTONE: typeName = getString( R.string.ringtone ); break;
         default: throw new IllegalArgumentException( "Invalid type: " + type );
      }
      return typeName;
   }

   //------------------------------------------------------------------------
   /**
    * Set the track title in the playlist activity.
    * 
    * @param title
    */
   void setTrackTitle( String title )
   {
      // statusText is updated even when no title view exists, so the text survives in the saved
      // state and in the receivers' no-track comparisons.
      statusText = title;
      if( trackTitleView == null )
         trackTitleView = (TextView)findViewById( R.id.track_title );
      if( trackTitleView != null )
         trackTitleView.setText( title );
   }

   //------------------------------------------------------------------------
   /**
    * Build the playlist by expanding playlist items and (re)loading the playlist.
    */
   final void expandPlaylist()
   {
      Intent intent;
      
      // The intent is built with the application context rather than the activity.
      intent = new Intent( "com.mivorio.dev315366.app303239.Radio43820.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio43820_PlaylistManager.class );
      // This local playlist hides the field. The field changes only when the playlist manager
      // receiver adopts the expanded result.
      Playlist playlist = new PlaylistBuilder(this)
               .setName("Radio43820/radio_playlist_303239_315366_43820")
               .setExpandMode(ExpandMode.AUTOMATIC)
               .setPlaylistMode(getPlaylistMode())
               .setRepeatMode(RepeatMode.OFF)
               .setOwner(getClass().getName())
               .build();
      if (playlist != null)
      {
         // The playlist travels through the manager's static current playlist, not through the
         // intent. The intent carries only the resource IDs of the track arrays, the file name and
         // the save flag.
         Radio43820_PlaylistManager.setCurrentPlaylist(playlist);
         intent.putExtra( "com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43820_track_files );
         intent.putExtra( "com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43820_track_titles );
         intent.putExtra( "com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43820_track_descriptions );
         intent.putExtra( "com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43820_track_types );
         intent.putExtra( "com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43820_playlist.json" );
         // The manager is asked to save after expanding; the receiver's EXPANDED branch does not
         // call savePlaylist.
         intent.putExtra( "com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
         startService( intent );
         // The progress stays on until the EXPANDED broadcast arrives or an ERROR_EXPANDING status
         // hides it.
         showProgressAction();
      }
      else
      {
         // When the builder gives no playlist, the list is shown with whatever playlist the field
         // already holds.
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         updateList(getListView());
      }
   }

   // ------------------------------------------------------------------------
   /**
    * Get the current playlist mode
    * 
    * @return
    */
   final PlaylistMode getPlaylistMode()
   {
      PlaylistMode playlistMode;
      
      // Fall back to the playlist's or the audio service's mode if there is no fixed mode:
      playlistMode = null;
      // Since playlistMode starts null, the mode comes from this playlist, else from the service,
      // else it is SEQUENTIAL.
      if( playlistMode == null )
      {
         if( playlist != null )
            playlistMode = playlist.getPlaylistMode();
         else if( audioService != null )
            playlistMode = audioService.getPlaylistMode();
         else
            playlistMode = PlaylistMode.SEQUENTIAL;
      }
      return playlistMode;
   }
   
   // ------------------------------------------------------------------------
   /**
    * Save the list position and current song in a preference.
    */
   private void savePlayerState()
   {
      int index;
      View v;
      int top;
      SharedPreferences settings;
      
      // The first visible row and its child's top offset are what updateList later passes to
      // setSelectionFromTop. For example, row 7 scrolled 30 pixels above the top edge saves 7 and
      // -30. With no child view the top is saved as 0.
      index = getListView().getFirstVisiblePosition();

      v = getListView().getChildAt(0);
      top = (v == null) ? 0 : v.getTop();
      
      settings = getPreferences(MODE_PRIVATE);
      if (settings != null)
      {
         SharedPreferences.Editor editor = settings.edit();
         if (editor != null)
         {
            editor.putInt("listIndex", index);
            editor.putInt("listTop", top);
            // Without a playlist, only the scroll position is written.
            if (playlist != null)
            {
               editor.putString("playerState", playlist.getPlayerState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
         }
      }
   }
   
   /**
    * Return true if the current playlist is being played.
    * 
    * @return
    */
   final boolean isPlayingPlaylist()
   {
      // True only with a bound service whose playlist is this one by Playlist.matches, which is
      // not an object identity check.
      return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
   }
   
   // ------------------------------------------------------------------------
   /**
    * Return true if the device has a phone hardware.
    */
   private boolean hasPhoneHardware()
   {
      final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
      // A missing TelephonyManager counts as having phone hardware; only PHONE_TYPE_NONE means
      // there is none.
      return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }
   
   // ------------------------------------------------------------------------
   // Option menu
   
   // ------------------------------------------------------------------------
   /**
    * Build the text for and return an intent that can be used to share a message describing the current media item
    * being played.
    * 
    * @return The intent that can be used to share a message.
    */
   private Intent buildShareIntent()
   {
      Intent shareIntent;
      String shareMessage;
      
      // Share the currently playing audio:
      shareMessage = "";
      // Share text sources, in order: first, the service's current track, using its now-playing
      // text unless that is empty or the no-track string, plus its shareable URI. Next, this
      // playlist's current item. Last, the app title.
      if (audioService != null && audioService.hasCurrentTrack() == true)
      {
         String trackTitle = audioService.getNowPlayingText();
         if (trackTitle != null && trackTitle.length() > 0 && trackTitle.equals(getString(R.string.no_track)) == false)
         {
            shareMessage = getString(R.string.listening_to, trackTitle);
         }
         AudioItem audioItem = audioService.getCurrentItem();
         // Example: a now-playing text "Song" and a shareable URI u give the listening_to text for
         // Song, then a space, then u.
         if (audioItem != null && audioItem.hasShareableUri())
         {
            if (shareMessage.length() > 0)
            {
               shareMessage += " ";
            }
            shareMessage += audioItem.getUri();
         }
      }
      else if (playlist != null && playlist.getCurrentIndex() != -1)
      {
         shareMessage = getNowPlayingText(playlist.getCurrentItem());
      }
      
      // If nothing is playing, then share the title of the app.
      if (shareMessage.length() == 0)
      {
         // This fallback also covers a current track that has neither usable text nor a shareable
         // URI.
         shareMessage = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
      }
      
      // Build the intent:
      shareIntent = new Intent(Intent.ACTION_SEND);
      // A plain-text ACTION_SEND, used both by the share provider and by the share menu item.
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
      
      return shareIntent;
   }
   
   /**
    * Show that we're getting and refreshing the playlist.
    */
   private void showProgressAction()
   {
      // Before onCreateOptionsMenu has stored the refresh item, the request is kept in
      // progressWhenReady and replayed from there.
      if (refreshMenuItem != null)
      {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         progressWhenReady = false;
      }
      else
      {
         progressWhenReady = true;
      }
   }

   /**
    * Hide the progress action item for showing that we're getting and refreshing the playlist.
    */
   final void hideProgressAction()
   {
      if (refreshMenuItem != null)
      {
         refreshMenuItem.setActionView(null);
      }
      // Clearing the flag also drops a request that was still waiting for the menu.
      progressWhenReady = false;
   }
   
   /**
    * Sync the UI with the playback state.
    */
   final void refreshPlaybackUi()
   {
      // Nothing changes unless the service holds this playlist.
      if (audioService != null && isPlayingPlaylist())
      {
         if (audioService.hasCurrentTrack())
         {
            if (trackTitleView == null)
            {
               setTrackTitle(audioService.getNowPlayingText());
            }
            
            int currentTime = audioService.getPosition();
            // A position of -1 shows "0:00".
            if (currentTime != -1)
            {
               setCurrentTime(TimeFormatter.format(currentTime));
            }
            else
            {
               setCurrentTime("0:00");
            }
            // The progress updater is posted with a 1000 ms delay, and only while the service
            // plays and the time view exists.
            if (audioService.isPlaying() && currentTimeView != null)
            {
               currentTimeView.postDelayed(progressUpdater, 1000);
            }
         }
         else
         {
            // With no current track the time resets, but the title is left as it is.
            setCurrentTime("0:00");
         }
         
         boolean playing = audioService.isPlaying();
         updatePlayPauseButtons(playing);
      }
   }
   
   /**
    * Save the playlist to a file.
    */
   final void savePlaylist()
   {
      Intent intent;
      
      intent = new Intent("com.mivorio.dev315366.app303239.Radio43820.PlaylistManager.action.SAVE", null, this, Radio43820_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME", "Radio43820_playlist.json");
      // The manager's current playlist must be set before the SAVE intent starts, because the
      // intent carries only the file name.
      Radio43820_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }
   
   // ------------------------------------------------------------------------
   // Handlers
   
   // ------------------------------------------------------------------------
   // Activity handlers

   @Override
   protected void onActivityResult( int requestCode, int resultCode, Intent data )
   {
      super.onActivityResult( requestCode, resultCode, data );
   }
   
   @Override
   public void onBackPressed()
   {
      // ActivityTracker sees the back press before the default handling finishes the activity.
      ActivityTracker.onBackPressed(this);
      super.onBackPressed();
   }

   // ------------------------------------------------------------------------
   // The click listener
   
   /**
    * Handles button controls when they're clicked.
    * 
    * @param v The view that was clicked.
    */
   @Override
   public void onClick( View v )
   {
      if (v != null)
      {
         int viewId = v.getId();
         if (viewId == R.id.play)
         {
            if( audioService != null )
            {
               // When the service is bound, play pushes this playlist into it, replacing any
               // other. It then plays the playlist's current index, or 0 when there is no
               // playlist.
               audioService.setPlaylist(playlist);
               audioService.refresh();
               Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
               
               int trackIndex = 0;
               if (playlist != null)
               {
                  trackIndex = playlist.getCurrentIndex();
               }
               intent.putExtra( "com.mivorio.dev315366.app303239.extra.TRACK_INDEX", trackIndex );
               intent.putExtra( "com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3 );
               startService(intent);
               
               // Analytics
               Analytics.trackEvent("Radio", "Play", "Radio43820");
            }
         }
         else if (viewId == R.id.pause)
         {
            if (audioService != null)
            {
               startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
         }
         else if (viewId == R.id.stop)
         {
            if (audioService != null)
            {
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
         }
         else if (viewId == R.id.prev)
         {
            // When the service holds this playlist, previous goes to the service. Otherwise only
            // the playlist's cursor moves and the list is redrawn, without playing anything; next
            // below works the same way.
            if(isPlayingPlaylist())
            {
               startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null)
            {
               playlist.previous();
               BaseAdapter adapter;
               adapter = (BaseAdapter)getListAdapter();
               if( adapter != null )
                  adapter.notifyDataSetChanged();
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (viewId == R.id.next)
         {
            if(isPlayingPlaylist())
            {
               startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null)
            {
               playlist.advance(AdvanceMode.MANUAL);
               BaseAdapter adapter;
               adapter = (BaseAdapter)getListAdapter();
               if( adapter != null )
                  adapter.notifyDataSetChanged();
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (viewId == R.id.indicator_shuffle_box)
         {
            // Any mode other than SEQUENTIAL turns shuffle off.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
            {
               setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
            }
            else
            {
               setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            }
         }
         else if (viewId == R.id.indicator_repeat_box)
         {
            // The next repeat mode comes from the REPEAT_MODE preference, not from the playlist.
            // It cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with nothing saved it
            // starts from OFF and selects ONE_TRACK.
            RepeatMode repeatMode = RepeatMode.OFF;
            final SharedPreferences repeatPreferences = getSharedPreferences("com.mivorio.dev315366.app303239.AudioActivity", Activity.MODE_PRIVATE);
            if (repeatPreferences != null)
            {
               // valueOf reads back the name that setRepeatMode stored; any other stored string
               // would throw IllegalArgumentException.
               repeatMode = RepeatMode.valueOf(repeatPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
            }
            switch(repeatMode)
            {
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
   }

   // ------------------------------------------------------------------------
   // Context menu handler
   
   // ------------------------------------------------------------------------
   /**
    * Handles context menu selection.
    * 
    * @param item The selected menu item.
    * @return true if the menu item was handled.
    */
   @Override
   public boolean onContextItemSelected( android.view.MenuItem item )
   {
      boolean handled;
      
      int itemId = item.getItemId();
      // The item ID is the list row set by onCreateContextMenu. An ID of -1 goes straight to the
      // default handling.
      if (itemId != -1)
      {
         AudioItem audioItem;
         int position;
         
         // Get the selected position:
         position = itemId + positionOffset;

         // Handle the selected context menu item:
         handled = true;
         // The playlist index is the row plus positionOffset; for example, row 4 with an offset of
         // 0 is index 4.
         switch( item.getGroupId() )
         {
            case CONTEXT_MENU_GROUP_TRACK_INFO:
               if (playlist != null)
               {
                  audioItem = playlist.getItem(position);
                  if( audioItem != null )
                  {
                     audioItem.getTrackType().isLiveStream();
                     // trackInfoItem must be set before showDialog, because onPrepareDialog reads
                     // it to start the fetch for this item.
                     trackInfoItem = audioItem;
                     showDialog(GET_TRACK_INFO_PROGRESS_DIALOG);
                  }
               }
               break;
               
            case CONTEXT_MENU_GROUP_RINGTONE:
               if( ringtoneEnabled )
                  setItemAsRingtone( position, RingtoneManager.TYPE_RINGTONE );
               break;

            case CONTEXT_MENU_GROUP_NOTIFICATION_SOUND:
               if( notificationEnabled )
                  setItemAsRingtone( position, RingtoneManager.TYPE_NOTIFICATION );
               break;

            case CONTEXT_MENU_GROUP_ALARM_SOUND:
               if( alarmEnabled )
                  setItemAsRingtone( position, RingtoneManager.TYPE_ALARM );
               break;

            // The message comes from getNowPlayingText for the chosen row. The intent is started
            // directly, without a chooser.
            case CONTEXT_MENU_GROUP_SHARE:
               if( shareEnabled )
               {
                  String shareMessage;
                  Intent shareIntent;
                  Context context;
                  
                  context = this;
                  if (playlist != null)
                  {
                     audioItem = playlist.getItem(position);
                     if( audioItem != null )
                     {
                        shareMessage = getNowPlayingText( audioItem );
                        if( shareMessage.length() == 0 )
                           shareMessage = getString( R.string.listening_to, ActionBarHelper.getTitle( context, themeId ) );
                        shareIntent = new Intent( Intent.ACTION_SEND );
                        shareIntent.setType( "text/plain" );
                        shareIntent.putExtra( Intent.EXTRA_TEXT, shareMessage );
                     }
                     else
                     {
                        String message;
   
                        // Show a message about not being able to get the selected item:            
                        message = getString( com.mivorio.dev315366.app303239.R.string.error_could_not_get_selected_item );
                        Toast.makeText( context, message, Toast.LENGTH_LONG ).show();
                        shareIntent = null;
                     }
                  }
                  else
                  {
                     String message;
   
                     // Show a message about not having a playlist:
                     message = getString( com.mivorio.dev315366.app303239.R.string.error_no_playlist );
                     Toast.makeText( context, message, Toast.LENGTH_LONG ).show();
                     shareIntent = null;
                  }
                  if( shareIntent != null )
                  {
                     startActivity( shareIntent );
                  }
               }
               break;

            // PLAY and PLAY_NOW run the same code.
            case CONTEXT_MENU_GROUP_PLAY:
               playTrack(position);
               Analytics.trackEvent("Radio", "Play", "Radio43820");
               break;
               
            case CONTEXT_MENU_GROUP_PLAY_NOW:
               playTrack(position);
               Analytics.trackEvent("Radio", "Play", "Radio43820");
               break;
               
            // This applies only to downloadable items that aren't live streams. A bound cache
            // service is called directly; otherwise a DOWNLOAD intent with FROM_URI and AUTOPLAY
            // starts it.
            case CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY:
               if (playlist != null)
               {
                  audioItem = playlist.getItem(position);
                  if (audioItem != null && audioItem.isDownloadable() && audioItem.getTrackType().isLiveStream() == false)
                  {
                     if (audioCacheService != null)
                     {
                        audioCacheService.downloadAudio(audioItem.getUri(), false, true);
                     }
                     else
                     {
                        Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                        intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", true);
                        startService(intent);
                     }
                     Analytics.trackEvent("Radio", "Play", "Radio43820");
                  }
               }
               break;
            // Same as download-and-play, but with auto-play off in both paths.
            case CONTEXT_MENU_GROUP_DOWNLOAD:
               if (playlist != null)
               {
                  audioItem = playlist.getItem(position);
                  if (audioItem != null && audioItem.isDownloadable() && audioItem.getTrackType().isLiveStream() == false)
                  {
                     if (audioCacheService != null)
                     {
                        audioCacheService.downloadAudio(audioItem.getUri(), false, false);
                     }
                     else
                     {
                        Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                        intent.putExtra("com.mivorio.dev315366.app303239.extra.AUTOPLAY", false);
                        startService(intent);
                     }
                  }
               }
               break;
            case CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD:
               // Cancelling needs a bound cache service; there is no intent path for it.
               if (playlist != null && audioCacheService != null)
               {
                  audioItem = playlist.getItem(position);
                  if (audioItem != null)
                  {
                     audioCacheService.cancelDownload(audioItem.getUri());
                  }
               }
               break;
            // Delete uses the bound cache service if there is one, otherwise a DELETE intent with
            // FROM_URI.
            case CONTEXT_MENU_GROUP_DELETE:
               if (playlist != null)
               {
                  audioItem = playlist.getItem(position);
                  if (audioItem != null)
                  {
                     if (audioCacheService != null)
                     {
                        audioCacheService.deleteAudio(audioItem.getUri());
                     }
                     else
                     {
                        Intent intent = new Intent("com.mivorio.dev315366.app303239.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev315366.app303239.extra.FROM_URI", audioItem.getUri());
                        startService(intent);
                     }
                  }
               }
               break;
            case CONTEXT_MENU_GROUP_SEEK_TO_BEGINNING:
            {
               boolean seek = false;
               // The service is rewound only when this row is the current item of the playlist the
               // service holds. Any other row only has its cached progress set to 0. The list is
               // redrawn only if one of these ran.
               if (audioService != null && playlist != null)
               {
                  // If this audio item is being played, then seek the service, otherwise just reset the
                  // position kept by the audio cache
                  if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                  {
                     audioService.refresh();
                     audioService.setAutoPlay(false);
                     audioService.processRewindRequest();
                     if (audioCacheService != null)
                     {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                     }
                     seek = true;
                  }
                  else if (audioCacheService != null)
                  {
                     audioCacheService.setProgress(playlist.getUri(position), 0);
                     seek = true;
                  }
                  if (seek)
                  {
                     BaseAdapter adapter;
                     adapter = (BaseAdapter)getListAdapter();
                     if( adapter != null )
                        adapter.notifyDataSetChanged();             
                  }
               }
               break;
            }
            case CONTEXT_MENU_GROUP_PAUSE:
               // Pause and stop act only on the row that is the service's current item. refresh
               // and auto-play off come before the action intent.
               if (audioService != null && playlist != null)
               {
                  // Only pause if this audio item is the one being played
                  if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                  {
                     audioService.refresh();
                     audioService.setAutoPlay(false);
                     startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                  }
               }
               break;
            case CONTEXT_MENU_GROUP_STOP:
               if (audioService != null && playlist != null)
               {
                  // Only stop if this audio item is the one being played
                  if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                  {
                     audioService.refresh();
                     audioService.setAutoPlay(false);
                     startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                  }
               }
               break;
            default:
               handled = super.onContextItemSelected( item );
         }
      }
      else
         handled = super.onContextItemSelected( item );
      return handled;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);
      
      // Inflate the radio controls

      ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
      // The controls layout is inflated into the music_controls stub. An inflated ID of -1 is
      // View.NO_ID, so the inflated root keeps its own ID. If inflation gives nothing, the stub is
      // hidden.
      if (stub != null)
      {
         stub.setLayoutResource(R.layout.radio_controls);
         stub.setInflatedId(-1);
         View inflated = stub.inflate();
         if (inflated == null)
         {
            stub.setVisibility(View.GONE);
         }
         else
         {
            TextView textView = (TextView)inflated.findViewById(R.id.track_title);
            if (textView != null)
            {
               // parseColor throws IllegalArgumentException for a string it can't parse; the catch
               // keeps the default text color.
               try
               {
                  int color = android.graphics.Color.parseColor("#bebebe");
                  textView.setTextColor(color);
               }
               catch (IllegalArgumentException iae){}
            }
         }
      }
      
      // Play, pause and stop get this activity as their click listener; onClick also handles the
      // other control IDs.
      if (playButton == null)
      {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null)
      {
         playButton.setOnClickListener(this);
      }
      
      if (pauseButton == null)
      {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (pauseButton != null)
      {
         pauseButton.setOnClickListener(this);
      }
      
      if (stopButton == null)
      {
         stopButton = (ImageButton)findViewById(R.id.stop);
      }
      if (stopButton != null)
      {
         stopButton.setOnClickListener(this);
      }
      
      // Start Analytics access.

      Analytics.init(this);
      
      // Retrieve the theme ID.
      
      if (themeId == -1)
      {
         // -1 marks the theme as unresolved, so it is looked up once per instance.
         themeId = ActionBarHelper.getThemeId(this);
      }
      
      // Set the action bar's background drawable and theme.

      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null)
      {
         int backgroundName = themeHelper.getStyle(this, "list");
         ActionBarHelper.configure(actionBar, false, backgroundName);
         ActionBarHelper.applyTheme(this, actionBar, themeId);
      }
      
      final ListView listView = getListView();
      
      // Long presses on rows then reach onCreateContextMenu.
      registerForContextMenu( listView );
      
      // Load the background image if there is one.
      
      backgroundImage = (ImageView)findViewById(R.id.background_image);
      if (backgroundImage != null)
      {
         BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio43820_background_image);
      }

      // Apply a translucent frosting over the background image.

      View frostingView = (View)findViewById(R.id.background_frosting);
      if (frostingView != null)
      {
         frostingView.setBackgroundColor(0x7F333333);
      }
      boolean gettingTrackInfo = false;
      final Bundle savedState = savedInstanceState;
      // A saved state means the activity is being recreated. The track info fields, the title, and
      // the progress and refresh flags come back from the bundle.
      if (savedState != null)
      {
         // Check if getting track info
         
         showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
         trackInfoItem = (AudioItem)savedState.getParcelable("GettingTrackInfo");
         // A fetch in progress and a visible dialog both count as getting track info, which
         // selects a maximum age of 0 for the load below.
         gettingTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
         
         trackInfoTitle = savedState.getString("TrackInfoTitle");
         trackInfoAlbum = savedState.getString("TrackInfoAlbum");
         trackInfoArtist = savedState.getString("TrackInfoArtist");
         trackInfoYear = savedState.getString("TrackInfoYear");
         trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedState.getString("TrackInfoDescription");
         trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
         
         statusText = savedState.getString("StatusText");
         if (statusText != null)
         {
            setTrackTitle(statusText);
         }
         
         progressWhenReady = savedState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
      }
      
      restorePending = false;
      
      // While the manager is still loading or expanding, no new request starts; its broadcast will
      // deliver the playlist. Only the menu flags and the progress are set up here.
      boolean savingOrExpandingInProgress = Radio43820_PlaylistManager.isLoadingOrExpanding(this);
      if (savingOrExpandingInProgress == false)
      {
         playlistExpandable = Playlist.isExpandable(this, R.array.Radio43820_track_types, R.array.Radio43820_track_files);
         // An expandable playlist is loaded from the file asynchronously and gets a refresh menu
         // item. The maximum age is 24*60*60*1000 = 86,400,000 ms, or 0 when track info is being
         // restored.
         if (playlistExpandable == true)
         {
            needRefreshAction = true;
            // The maximum age of the playlist file depends on whether track info is being restored
            loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 24 * 60 * 60 * 1000L : 0L);
         }
         else
         {
            // The playlist isn't expandable, so build it from the resources:
            playlist = new PlaylistBuilder(this)
                     .setName("Radio43820/radio_playlist_303239_315366_43820")
                     .addTracks(this,
                           R.array.Radio43820_track_files, R.array.Radio43820_track_titles,
                           R.array.Radio43820_track_descriptions, R.array.Radio43820_track_types)
                     .setExpandMode(ExpandMode.AUTOMATIC)
                     .setPlaylistMode(getPlaylistMode())
                     .setRepeatMode(RepeatMode.OFF)
                     .setOwner(getClass().getName())
                     .build();
            // Only this path fills the list right away; the other paths wait for the playlist
            // manager receiver.
            updateList(listView);
         }
      }
      else
      {
         // With a saved state the flags came from the bundle; otherwise they are worked out from
         // the resource arrays.
         if (savedState == null)
         {
            needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio43820_track_types, R.array.Radio43820_track_files);
         }
         if (Radio43820_PlaylistManager.isExpanding(this) == true)
         {
            showProgressAction();
         }
      }
      // The volume keys then control the music stream while this activity is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      
      ActivityTracker.onCreate(this);
      ReceiverHelper.register(this);

      // Remember the display rotation.
      
      Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
      if (display != null)
      {
         rotation = display.getRotation();
      }
   }

   // ------------------------------------------------------------------------
   // Context menu handlers
   
   // ------------------------------------------------------------------------
   /**
    * Create the context menu.
    * 
    * @param menu The menu.
    * @param v The view this menu will be attached to.
    * @param menuInfo The menu information.
    */
   @Override
   public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
   {
      AdapterView.AdapterContextMenuInfo adapterMenuInfo;
      int position;
      AudioItem audioItem;
      
      super.onCreateContextMenu( menu, v, menuInfo );
      
      // The cast expects the menu to come from the list that onCreate registered.
      adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
      position = adapterMenuInfo.position + positionOffset;
      // An invalid index, or no playlist, leaves the menu empty.
      if (playlist != null && playlist.isValidIndex(position) == true)
      {
         audioItem = playlist.getItem(position);
         if (audioItem != null)
         {
            menu.setHeaderTitle(audioItem.getTitle());
            // Each entry's ID is the row position, not the playlist index, so
            // onContextItemSelected adds positionOffset again.
            menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
         }
         else
         {
            // An index with no item still gets the remaining entries, under a generic header.
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         // The ringtone entry also requires phone hardware, matching the refusal in
         // setItemAsRingtone.
         if (ringtoneEnabled && hasPhoneHardware())
         {
            menu.add(CONTEXT_MENU_GROUP_RINGTONE, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
         }
         if (notificationEnabled)
         {
            menu.add(CONTEXT_MENU_GROUP_NOTIFICATION_SOUND, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
         }
         if (alarmEnabled)
         {
            menu.add(CONTEXT_MENU_GROUP_ALARM_SOUND, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
         }
         if (shareEnabled)
         {
            menu.add(CONTEXT_MENU_GROUP_SHARE, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
         }
      }
   }

   //----------------------------------------------------
   // Dialog handlers

   @Override
   protected Dialog onCreateDialog(int id) {
      switch (id)
      {
         // Wait dialog.

         case WAIT_DIALOG:
            return DialogHelper.createDialog(this);
            
         // Track info dialog

         case TRACK_INFO_DIALOG:
            LayoutInflater factory = LayoutInflater.from(this);
            // The inflated view is kept so that onPrepareDialog can fill it and
            // onSaveInstanceState can read its scroll position.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this)
               .setTitle(R.string.track_info_dialog_title)
               .setView(trackInfoView)
               .setPositiveButton(android.R.string.ok, new PrimaryOkListener(this))
               .setOnCancelListener(new PrimaryDismissListener(this))
               .create();

         // Progress dialog while getting track info

         case GET_TRACK_INFO_PROGRESS_DIALOG:
            // This dialog only shows progress; the fetch itself starts in onPrepareDialog.
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new PrimaryCancelListener(this));
            return progress;
            
         default:
            return super.onCreateDialog(id);
      }
   }

   // ------------------------------------------------------------------------
   // Option menu handlers
   
   // ------------------------------------------------------------------------
   /**
    * Creates the options menu based on the menu resource.
    * 
    * @param menu The options menu.
    * 
    * @return true
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      MenuItem item;

      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);
      
      // Show the share option if showing menu item.
      if (shareMenuEnabled)
      {
         // The share intent is built here, from the playback state at the time the menu is
         // created.
         item = menu.findItem(R.id.share);
         if (item != null)
         {
            ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
            shareActionProvider.setShareHistoryFileName("share_history.xml");
            
            Intent intent = buildShareIntent();
            shareActionProvider.setShareIntent(intent);
         }
      }
      else
      {
         menu.removeItem(R.id.share);
      }
      
      ActionBarHelper.addMenuItems(inflater, menu);

      // When kept, the refresh item is stored for showProgressAction, and a progress request made
      // earlier is replayed. Otherwise the item is removed and refreshMenuItem is cleared.
      if (needRefreshAction)
      {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (progressWhenReady)
         {
            showProgressAction();
         }
      }
      else
      {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }
      
      return super.onCreateOptionsMenu(menu);
   }

   // ------------------------------------------------------------------------
   /**
    * Cancels fetching track info and releases the background image.
    */
   @Override
   protected void onDestroy()
   {
      ActivityTracker.onDestroy(this);
      super.onDestroy();
      // A running track info task is cancelled and forgotten. The background drawables are
      // released so the view no longer holds the scaled bitmap.
      if (trackInfoAsyncTask != null)
      {
         trackInfoAsyncTask.cancel(true);
         trackInfoAsyncTask = null;
      }
      trackInfoItem = null;
      audioService = null;
      if (backgroundImage != null)
      {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }

   // ------------------------------------------------------------------------
   /**
    * Plays the clicked track.
    */
   @Override
   protected void onListItemClick(ListView listView, View v, int position, long id)
   {
      // The row plus positionOffset gives the playlist index; a negative result is ignored.
      int trackIndex = positionOffset + position;
      if (trackIndex >= 0)
      {
         playTrack(trackIndex);
         Analytics.trackEvent("Radio", "Play", "Radio43820");
      }
      super.onListItemClick(listView, v, position, id);
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      return super.onPrepareOptionsMenu(menu);
   }

   // ------------------------------------------------------------------------
   /**
    * Handles the selection of an option menu options.
    * @param item The selected menu item.
    * @return
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean handled = false;
      
      switch (item.getItemId())
      {
         case R.id.stop:
         {
            if (audioService != null)
            {
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
            break;
         }
         case R.id.refresh:
         {
            // The list position is saved first because the EXPANDED broadcast runs updateList,
            // which restores it from those preferences.
            savePlayerState();
            expandPlaylist();
            handled = true;

            // Analytics.
            
            Analytics.trackEvent("Radio", "Refresh", "Radio43820");
            Analytics.trackEvent("Radio", "Refresh", null);
            
            break;
         }
         case R.id.share:
         {
            Intent i = buildShareIntent();
            startActivity(i);
            handled = true;
            break;
         }
         case R.id.shuffle_mode_on:
         {
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
         }
         case R.id.shuffle_mode_off:
         {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
         }
         case R.id.repeat_mode_off:
         {
            // Without a playlist the repeat items change nothing and fall through to the other
            // handlers.
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.OFF, null);
               handled = true;
            }
            break;
         }
         case R.id.repeat_mode_single:
         {
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               handled = true;
            }
            break;
         }
         case R.id.repeat_mode_all:
         {
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               handled = true;
            }
            break;
         }
         case R.id.goto_current_track:
         {
            // This item always reports that there is no current track.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
         }
         default:
         {
            break;
         }
      }
      // Unhandled items go to ActionBarHelper, and then to the default handling.
      if (handled == false)
      {
         handled = ActionBarHelper.handleMenuItem(this, item);
      }
      if (handled == false)
      {
         handled = super.onOptionsItemSelected(item);
      }

      return handled;
   }

   // ------------------------------------------------------------------------
   /**
    * Saves the list position when the activity is paused.
    */
   @Override
   protected void onPause()
   {
      ActivityTracker.onPause(this);
      
      super.onPause();
      
      // Saving here gives updateList a position to restore on the next load or expansion.
      savePlayerState();
      
      retainingConfig = false;
   }

   // ------------------------------------------------------------------------
   /**
    * Prepare dialogs before they are used.
    * 
    * @param id ID of the dialog that needs to be updated.
    * 
    * @param dialog The dialog to update.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog)
   {
      super.onPrepareDialog(id, dialog);
      if (id == TRACK_INFO_DIALOG)
      {
         // Each optional field (artist, album, year, shoutcast and description) shows its heading,
         // line and text when it is non-empty, and hides all three when it is null or empty. A
         // missing title shows the no-title text instead.
         if (showingTrackInfo == true && trackInfoView != null)
         {
            TextView textView;
            
            textView = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (textView != null)
            {
               if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                  textView.setText(trackInfoTitle);
               else
                  textView.setText(getString(R.string.track_has_no_title));
            }

            View heading = (View)trackInfoView.findViewById(R.id.artist_heading);
            View line = (View)trackInfoView.findViewById(R.id.artist_line);
            textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0)
            {
               if (heading != null)
               {
                  heading.setVisibility(View.VISIBLE);
               }
               if (line != null)
               {
                  line.setVisibility(View.VISIBLE);
               }
               if (textView != null)
               {
                  textView.setText(trackInfoArtist);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (heading != null)
               {
                  heading.setVisibility(View.GONE);
               }
               if (line != null)
               {
                  line.setVisibility(View.GONE);
               }
               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }

            heading = (View)trackInfoView.findViewById(R.id.album_heading);
            line = (View)trackInfoView.findViewById(R.id.album_line);
            textView = (TextView)trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
            {
               if (heading != null)
               {
                  heading.setVisibility(View.VISIBLE);
               }
               if (line != null)
               {
                  line.setVisibility(View.VISIBLE);
               }
               if (textView != null)
               {
                  textView.setText(trackInfoAlbum);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (heading != null)
               {
                  heading.setVisibility(View.GONE);
               }
               if (line != null)
               {
                  line.setVisibility(View.GONE);
               }
               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }

            heading = (View)trackInfoView.findViewById(R.id.year_heading);
            line = (View)trackInfoView.findViewById(R.id.year_line);
            textView = (TextView)trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0)
            {
               if (heading != null)
               {
                  heading.setVisibility(View.VISIBLE);
               }
               if (line != null)
               {
                  line.setVisibility(View.VISIBLE);
               }
               if (textView != null)
               {
                  textView.setText(trackInfoYear);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (heading != null)
               {
                  heading.setVisibility(View.GONE);
               }
               if (line != null)
               {
                  line.setVisibility(View.GONE);
               }
               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }

            heading = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
            line = (View)trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
            {
               if (heading != null)
               {
                  heading.setVisibility(View.VISIBLE);
               }
               if (line != null)
               {
                  line.setVisibility(View.VISIBLE);
               }
               if (textView != null)
               {
                  textView.setText(trackInfoShoutcast);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (heading != null)
               {
                  heading.setVisibility(View.GONE);
               }
               if (line != null)
               {
                  line.setVisibility(View.GONE);
               }
               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }

            heading = (View)trackInfoView.findViewById(R.id.description_heading);
            line = (View)trackInfoView.findViewById(R.id.description_line);
            textView = (TextView)trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0)
            {
               if (heading != null)
               {
                  heading.setVisibility(View.VISIBLE);
               }
               if (line != null)
               {
                  line.setVisibility(View.VISIBLE);
               }
               if (textView != null)
               {
                  textView.setText(trackInfoDescription);
                  textView.setVisibility(View.VISIBLE);

                  final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null)
                  {
                     // Posting defers PrimaryScrollRunnable until the scroll view's message queue
                     // runs it, after this method returns.
                     scrollView.post(new PrimaryScrollRunnable(this, scrollView));
                  }
               }
            }
            else
            {
               if (heading != null)
               {
                  heading.setVisibility(View.GONE);
               }
               if (line != null)
               {
                  line.setVisibility(View.GONE);
               }
               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }
         }
      }
      else if (id == GET_TRACK_INFO_PROGRESS_DIALOG)
      {
         // The loader depends on the item. Live streams go to RemoteInfoTask with the URI, assets
         // go to AssetInfoTask with an opened AssetFileDescriptor, and anything else goes to
         // TrackInfoLoader with the URI. Each task is stored in trackInfoAsyncTask so that
         // onDestroy can cancel it.
         final AudioItem audioItem = trackInfoItem;
         if (audioItem != null)
         {
            trackInfoItem = audioItem;
            if (audioItem.getTrackType().isLiveStream())
            {
               // If this is a remote item, get the info remotely
               
               TrackInfoResultCallback43820 callback = new TrackInfoResultCallback43820(this, audioItem);

               RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
               trackInfoAsyncTask = remoteInfoTask;
               remoteInfoTask.execute(new String[]{audioItem.getUri()});
            }
            else
            {
               final PrimaryTrackInfoCallback trackInfoCallback = new PrimaryTrackInfoCallback(this, audioItem);

               if (audioItem.isAsset())
               {
                  // Load the metadata using an AssetFileDescriptor
                  
                  final AssetInfoTask task = new AssetInfoTask(trackInfoCallback);
                  trackInfoAsyncTask = task;

                  try
                  {
                     String filename = audioItem.getUri();
                     // Asset URIs are relative to the playlist folder and joined with '/'. A null
                     // or empty folder, or no playlist, leaves the URI as it is.
                     final String folderName = playlist != null ? playlist.getFolder() : null;
                     // For example, a folder "radio" and the URI "a.mp3" give "radio/a.mp3".
                     if( folderName != null && !"".equals( folderName ) )
                        filename = folderName + "/" + filename;
                     // openFd throws IOException when the asset can't be opened. In that case the
                     // task and the item are cleared, and an error task is posted instead of
                     // running the task.
                     final AssetFileDescriptor assetPath = getAssets().openFd(filename);
                     task.execute(assetPath);
                  }
                  catch (IOException ioe)
                  {
                     ioe.printStackTrace();
                     
                     trackInfoAsyncTask = null;
                     trackInfoItem = null;
                     if (handler != null)
                     {
                        handler.post(new PrimaryTrackInfoErrorTask(this, audioItem));
                     }
                  }
               }
               else
               {
                  final TrackInfoLoader trackInfoLoader = new TrackInfoLoader(trackInfoCallback);
                  trackInfoAsyncTask = trackInfoLoader;
                  trackInfoLoader.execute(new String[]{audioItem.getUri()});
               }
            }
         }
         else
         {
            // With no item to fetch, a toast runnable is posted and the failure is logged to
            // Analytics.
            if (handler != null)
            {
               handler.post(new PrimaryInfoToast(this));
            }
            Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
         }
      }
      else if (id == WAIT_DIALOG)
      {
         DialogHelper.prepareDialog(dialog);
      }
   }

   // ------------------------------------------------------------------------
   /**
    * Re-expands or reloads an expandable playlist when the activity is restarted.
    */
   @Override
   protected void onRestart()
   {
      super.onRestart();
   
      // Only expandable playlists are refreshed here. An EXPANDED status expands again, and a
      // SAVED status reloads the file if it is under 24 hours old; any other status does nothing.
      if (playlistExpandable)
      {
         ActivityTracker.onRestart();
         PlaylistStatus playlistStatus = Radio43820_PlaylistManager.getStatus(this);
         if (playlistStatus == PlaylistStatus.EXPANDED)
         {
            expandPlaylist();
         }
         else if (playlistStatus == PlaylistStatus.SAVED)
         {
            loadPlaylist(24 * 60 * 60 * 1000L);
         }
      }
   }
   
   // ------------------------------------------------------------------------
   /**
    * Handles restoring the saved state of the application.
    * 
    * @param savedInstanceState The state being restored.
    */
   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState)
   {
      super.onRestoreInstanceState(savedInstanceState);
      // The list state is held until onResume, which applies it once and clears it.
      listState = savedInstanceState.getParcelable("listState");
   }

   // ------------------------------------------------------------------------
   /**
    * Restores the list position when the activity is resumed.
    */
   @Override
   protected void onResume()
   {
      super.onResume();
      
      if (listState != null)
      {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      
      ActivityTracker.onResume(this);
   }

   // ------------------------------------------------------------------------
   /**
    * Remembers that the activity is being recreated for a configuration change.
    */
   @Override
   public Object onRetainNonConfigurationInstance()
   {
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   // ------------------------------------------------------------------------
   /**
    * Saves the list position, the track info and the playlist state.
    * 
    * @param savedInstanceState The bundle that will be restored when the activity is restored.
    */
   @Override
   public void onSaveInstanceState(Bundle savedInstanceState)
   {
      super.onSaveInstanceState(savedInstanceState);
      
      // The list view's state is also kept in listState, so onResume applies it even when the same
      // instance resumes without being recreated.
      listState = getListView().onSaveInstanceState();
      savedInstanceState.putParcelable("listState", listState);
      
      // The item is saved only while a fetch is pending; onCreate treats its presence as a fetch
      // to resume.
      if (trackInfoItem != null)
      {
         savedInstanceState.putParcelable("GettingTrackInfo", (Parcelable)trackInfoItem);
      }
      savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // The scroll position is read only while the dialog is showing. Otherwise the key is not
      // written and onCreate restores 0.
      if (showingTrackInfo && trackInfoView != null)
      {
         View scrollView = trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null)
         {
            trackInfoScrollY = scrollView.getScrollY();
            savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
      savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
      savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
      savedInstanceState.putString("TrackInfoYear", trackInfoYear);
      savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

      savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
      savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
      savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      
      // onCreate puts this text back on the title through setTrackTitle.
      savedInstanceState.putString("StatusText", statusText);
   }

   // ------------------------------------------------------------------------
   /**
    * Binds to the audio service and registers the broadcast receivers.
    */
   @Override
   protected void onStart()
   {
      super.onStart();
      
      ActivityTracker.onStart(this);

      ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
      
      streamType = PodcastPreferences.getPlayerType(this);
      
      // The START intent binds with BIND_AUTO_CREATE. Setting serviceBinding stops a second bind
      // while this one is pending.
      if (serviceConnected == false && serviceBinding == false)
      {
         serviceBinding = true;
         Intent intent = new Intent( "com.mivorio.dev315366.app303239.audio.action.START", null, this, AudioService.class );
         intent.putExtra( "com.mivorio.dev315366.app303239.extra.PLAYER_TYPE", 3 );
         bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
      }
      
      // Create the broadcast receiver that will be registered for audio service changes if
      // the receiver is null:
      
      if (audioServiceReceiver == null)
      {
         // Create the filter for listening to audio service updates:
         IntentFilter filter = new IntentFilter( "com.mivorio.dev315366.app303239.broadcast.STATE_CHANGED" );
         // The filter covers every action the audio service receiver checks.
         filter.addAction("com.mivorio.dev315366.app303239.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.mivorio.dev315366.app303239.broadcast.POSITION_CHANGED");
         filter.addAction("com.mivorio.dev315366.app303239.broadcast.TRACK_CHANGED");
         filter.addAction("com.mivorio.dev315366.app303239.broadcast.ERROR");
         filter.addCategory( Intent.CATEGORY_DEFAULT );

         // Create a new receiver and registers it:         
         audioServiceReceiver = new Radio43820$AudioServiceReceiver(this);
         if (audioServiceReceiver != null)
         {
            registerReceiver(audioServiceReceiver, filter);
         }
      }
      
      // Create the broadcast receiver that will be registered for ringtone setting if the receiver is null:
      
      if (setRingtoneReceiver == null)
      {
         IntentFilter filter = new IntentFilter( "com.mivorio.dev315366.app303239.SetRingtoneService.RINGTONE_SET" );
         filter.addAction( "com.mivorio.dev315366.app303239.SetRingtoneService.ERROR" );
         filter.addCategory( Intent.CATEGORY_DEFAULT );

         // Create a new receiver and registers it:         
         setRingtoneReceiver = new Radio43820$SetRingtoneReceiver(this);
         if (setRingtoneReceiver != null)
         {
            registerReceiver(setRingtoneReceiver, filter);
         }
      }
   	
      // Create the broadcast receiver that will be registered if there isn't one:

      if (playlistManagerReceiver == null)
      {
         IntentFilter filter = new IntentFilter( "com.mivorio.dev315366.app303239.Radio43820.PlaylistManager.broadcast.PLAYLIST_LOADED" );
         filter.addAction( "com.mivorio.dev315366.app303239.Radio43820.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
         filter.addAction( "com.mivorio.dev315366.app303239.Radio43820.PlaylistManager.broadcast.PLAYLIST_SAVED" );
         filter.addAction( "com.mivorio.dev315366.app303239.Radio43820.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
         filter.addAction( "com.mivorio.dev315366.app303239.Radio43820.PlaylistManager.broadcast.ERROR" );
         filter.addCategory( Intent.CATEGORY_DEFAULT );

         playlistManagerReceiver = new Radio43820$PlaylistManagerReceiver(this);
         if (playlistManagerReceiver != null)
         {
            registerReceiver(playlistManagerReceiver, filter);
         }
      }
      
      // Set the button status of the play/pause buttons
      
      refreshPlaybackUi();

      // Analytics

      Analytics.startSession(this, "Radio");
   }

   // ------------------------------------------------------------------------
   /**
    * Saves the playlist, unbinds from the audio service and unregisters the broadcast receivers.
    */
   @Override
   protected void onStop()
   {
      super.onStop();

      // The playlist is saved only for expandable playlists, and only while the manager isn't
      // already saving or expanding.
      if (playlistExpandable && !Radio43820_PlaylistManager.isSavingOrExpanding(this))
      {
         savePlaylist();
      }
   	
      if( loadTask != null )
      {
         loadTask.cancel( true );
         loadTask = null;
      }
      
      // Unbinding happens only when connected; a bind that is still pending leaves serviceBinding
      // set.
      if (serviceConnected == true)
      {
         unbindService(playerConnection);
         serviceConnected = false;
         serviceBinding = false;
      }
      
      // Unregister the audio service broadcast receiver if one exists:
      
      if( audioServiceReceiver != null )
      {
         // Each receiver is unregistered and nulled, so the next onStart registers a fresh one.
         unregisterReceiver( audioServiceReceiver );
         audioServiceReceiver = null;
      }
      
      // Unregister the ringtone receiver if one exists:
      
      if( setRingtoneReceiver != null )
      {
         unregisterReceiver( setRingtoneReceiver );
         setRingtoneReceiver = null;
      }
   	
      // Unregister the playlist manager broadcast receiver if one exists:
      
      if( playlistManagerReceiver != null )
      {
         unregisterReceiver( playlistManagerReceiver );
         playlistManagerReceiver = null;
      }
      
      // These views are looked up again when next needed. Clearing trackTitleView also makes the
      // next refreshPlaybackUi set the title from the service.
      trackTitleView = null;
      seekBar = null;
      // The progress view is removed, and a progress request still waiting for the menu is
      // dropped.
      hideProgressAction();

      ActivityTracker.onStop(this);
      Analytics.endSession(this);
   }

   @Override
   protected void onUserLeaveHint()
   {
   }
}
