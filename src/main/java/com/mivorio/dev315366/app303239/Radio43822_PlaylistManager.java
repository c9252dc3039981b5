/*
 * Runs an IntentService that loads, expands and saves one playlist off the main thread and reports
 * each outcome as a broadcast. Work intents run one after another in onHandleIntent. CANCEL is
 * handled at once in onStartCommand by setting flags that the worker checks after each step. The
 * static currentPlaylist carries a loaded or expanded playlist into later EXPAND and SAVE
 * requests. Status changes are written to private SharedPreferences, so the static isLoading,
 * isExpanding and isSaving helpers can answer from any ContextWrapper.
 */
package com.mivorio.dev315366.app303239;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio43822_PlaylistManager extends IntentService {
   //Static data
   private static final String	SHARED_PREFS_PLAYLIST_MANAGER = "com.mivorio.dev315366.app303239.Radio43822.PlaylistManager";
   private static final String  SP_PM_STATUS = "STATUS";


   /**
    * LOAD and CANCEL are public; EXPAND and SAVE are private to this class.
    */
   public static final String   ACTION_LOAD = "com.mivorio.dev315366.app303239.Radio43822.PlaylistManager.action.LOAD";
   private static final String ACTION_EXPAND = "com.mivorio.dev315366.app303239.Radio43822.PlaylistManager.action.EXPAND";
   private static final String   ACTION_SAVE = "com.mivorio.dev315366.app303239.Radio43822.PlaylistManager.action.SAVE";
   public static final String ACTION_CANCEL = "com.mivorio.dev315366.app303239.Radio43822.PlaylistManager.action.CANCEL";

   /**
    * Broadcasts are sent with CATEGORY_DEFAULT and are told apart by these action strings.
    */
   private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303239.Radio43822.PlaylistManager.broadcast.PLAYLIST_LOADED";
   private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303239.Radio43822.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
   private static final String   BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303239.Radio43822.PlaylistManager.broadcast.PLAYLIST_SAVED";
   private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303239.Radio43822.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
   private static final String           BROADCAST_ERROR = "com.mivorio.dev315366.app303239.Radio43822.PlaylistManager.broadcast.ERROR";

   public static final String     EXTRA_FILENAME = "com.mivorio.dev315366.app303239.PlaylistManager.extra.FILENAME";
   /**
    * A long age limit in milliseconds. When it is missing, one day is used; zero or a negative
    * value disables the staleness check.
    */
   private static final String  EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303239.PlaylistManager.extra.MAX_AGE_MILLISECS";
   private static final String          EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.FILES_RES_ID";
   private static final String         EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.TITLES_RES_ID";
   private static final String    EXTRA_DESCRIPTIONS_RES_ID= "com.mivorio.dev315366.app303239.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
   private static final String   EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.TRACK_TYPES_RES_ID";
   private static final String  EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303239.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
   public static final String         EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303239.PlaylistManager.extra.PLAYLIST_ID";
   /**
    * Holds PlaylistStatus.name() for not-loaded and error broadcasts.
    */
   private static final String            EXTRA_STATUS = "com.mivorio.dev315366.app303239.PlaylistManager.extra.STATUS";


   //Instance data:
   private volatile PlaylistStatus         status = PlaylistStatus.UNKNOWN;
   /**
    * Latest load or save store, replaced by each of them. It is volatile because the main thread
    * may mark it cancelled while the worker uses it.
    */
   private volatile PlaylistStore        fileTask;
   private volatile PlaylistBuilder  expanderTask;
   /**
    * Written on the main thread by onStartCommand and read on the worker thread. No code here
    * resets it, so it stays set until this instance is gone.
    */
   private volatile boolean             cancelled;
   /**
    * Static, so the playlist survives between service instances and is shared with package code.
    * LOAD and EXPAND set it; EXPAND and SAVE read it.
    */
   private static Playlist         currentPlaylist;

   static Playlist getCurrentPlaylist() {
      return currentPlaylist;
   }

   public Radio43822_PlaylistManager() {
      super("Radio43822_PlaylistManager");
   }


   @Override
   public void onCreate() {
      super.onCreate();

   }


   /**
    * Cancels unfinished tasks on teardown, except that a store task is spared while status is
    * SAVING, so a save can finish.
    */
   @Override
   public void onDestroy() {


      //cancel tasks that are still pending or running
      if(status != PlaylistStatus.SAVING   //don't stop while saving
         && fileTask != null
         && (fileTask.isPending() || fileTask.isRunning())) {

         fileTask.state = CancelState.CANCELLED;
      }

      // The builder is always cancelled if still pending or running.
      if(expanderTask != null && (expanderTask.isPending() || expanderTask.isRunning())) {
         expanderTask.cancel();
      }


      super.onDestroy();
   }


   /**
    * Called on the main thread ahead of the queue, so CANCEL reaches the running handler through
    * these flags without waiting its turn.
    */
   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      if(intent != null) {
         String action = intent.getAction();
         if(ACTION_CANCEL.equals(action)) {
            cancelled = true;
            if(fileTask != null) {
               fileTask.state = CancelState.CANCELLED;
            }

            if(expanderTask != null) {
               expanderTask.cancel();
            }
            
            // Asks the service to stop; the worker's checks then report the current job as
            // cancelled.
            stopSelf();
         }
      }
      // Every intent, CANCEL too, is queued by the super call; onHandleIntent ignores CANCEL.
      return super.onStartCommand(intent, flags, startId);
   }


   @Override
   protected void onHandleIntent(Intent intent) {
      if(intent != null) {
         final String action = intent.getAction();
         if(ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The default equals 1000 × 60 × 60 × 24 = 86,400,000 ms.
            final long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L /*1 day*/);
            Playlist playlist;
            // With no filename, nothing is loaded and an error with status ERROR_LOADING is sent.
            if(filename != null && !"".equals(filename)) {
               //Load
               playlist = loadPlaylist(filename, max_age_millisecs);
               // The global flag is checked along with both tasks, since onDestroy marks only the
               // tasks. Any cancel gives CANCELLED_LOADING.
               if(!cancelled
                     && (fileTask == null || !fileTask.isCancelled())
                     && (expanderTask == null || !expanderTask.isCancelled())) {

                  if(playlist != null) {
                     broadcastPlaylistLoaded(playlist, filename);
                  }
                  else {
                     // Sent for a missing, stale, failed or unreadable file; its status extra says
                     // which, as left by loadPlaylist.
                     broadcastPlaylistUnLoaded(filename);
                  }
               }
               else {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);
               }
            }
            else {
               //No Name
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
            }

         }
         else if(ACTION_EXPAND.equals(action)) { //assumes loaded & expanded playlist has been set!!!!
            setStatus(PlaylistStatus.EXPANDING);

            // Expand needs a current playlist from an earlier load or expand; without one, the
            // status is ERROR_EXPANDING and the broadcast has no id.
            final Playlist playlist = Radio43822_PlaylistManager.getCurrentPlaylist();

            if(playlist != null) {
               final String playlistId = playlist.getId();

               // All four array ids default to 0, so callers must pass each of them for the
               // resource lookups below to succeed.
               final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
               final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
               final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
               final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
               final Resources resources;
               final String filename = intent.getStringExtra(EXTRA_FILENAME);
               // True only if SAVE_AFTER_EXPANDING is set and the filename is not empty. A null
               // filename gets through here, and savePlaylist then ends it as ERROR_SAVING.
               final boolean persistAfterExpanding = "".equals(filename)
                  || !intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) ?
                  false : true;
               Playlist expandedPlaylist;
               // Catches a cancel that came before building; one that comes during the build is
               // caught by the isCancelled check after build().
               if(cancelled) {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlist.getId());
                  expandedPlaylist = null;
                  return;
               }
               else {
                  if(playlist != null
                     && (resources = this.getResources()) != null) {

                     this.expanderTask = new PlaylistBuilder(playlist.getId(), playlist.getName());

                     if(this.expanderTask != null) {
                        // Builds a playlist with the current id and name, adding tracks from the
                        // four arrays index by index.
                        expandedPlaylist = this.expanderTask
                           .addTracks(resources.getStringArray(filesResId),
                              resources.getStringArray(titlesResId),
                              resources.getStringArray(descriptionsResId),
                              resources.getStringArray(trackTypesResId))
                           .build();
                     }
                     else {
                        expandedPlaylist = null;
                     }
                  }
                  else {
                     expandedPlaylist = null;
                  }
               }

               // The builder's cancel state wins over its result: a playlist built while a cancel
               // arrived is reported as CANCELLED_EXPANDING.
               if(this.expanderTask == null || !this.expanderTask.isCancelled()) {
                  if(expandedPlaylist != null) {
                     setStatus(PlaylistStatus.EXPANDED);
                     broadcastPlaylistExpanded(expandedPlaylist);
                     if(persistAfterExpanding) {
                        // Saving comes after the EXPANDED broadcast, so receivers get the new
                        // playlist first.
                        savePlaylist(expandedPlaylist, filename);
                     }
                  }
                  else {
                     setStatus(PlaylistStatus.ERROR_EXPANDING);
                     broadcastError(null, playlistId);
                  }
               }
               else {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlistId);
               }
            }
            else {
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
            }
         }
         else if(ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves the current playlist under the given filename; a missing playlist or name
            // gives ERROR_SAVING.
            savePlaylist(Radio43822_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
         }
         else if(ACTION_CANCEL.equals(action)) {
            //cancelling is handled in onStartCommand
         }
      }
   }
   
   
   /*-----------------------------------------------Start Helpers-------------------------------------------*/
   private Playlist loadPlaylist(String filename, long max_age_millisecs) {
      // Gives back a playlist only for a fresh, readable file; on every other path it returns null
      // and leaves the reason in status. Example: a limit of 3,600,000 ms and a file 5,000,000 ms
      // old make the age too great, so the status is STALE.
      Playlist playlist = null;
      fileTask = new PlaylistStore();
      if(fileTask != null) {
         try {
            // Now is read before load() so the time spent loading is not counted as file age.
            long currentTime = System.currentTimeMillis();
            fileTask.load(this, filename);
            if(fileTask.isCancelled() || fileTask.isFailed()) {
               //cancelled or failed: nothing to load
            }
            else {
               //File found
               long age = currentTime - fileTask.timestamp;
               // A timestamp in the future gives a negative age, which is also treated as stale.
               if(max_age_millisecs > 0L && (age < 0L || age > max_age_millisecs)) {
                  //File stale
                  setStatus(PlaylistStatus.STALE);
               }
               else {
                  //File fresh => try to load 
                  playlist = fileTask.readPlaylist(this);
                  // FRESH is recorded even if readPlaylist yields null, and the caller then sends
                  // a not-loaded broadcast with that status.
                  setStatus(PlaylistStatus.FRESH);
               }
            }
         }
         catch(FileNotFoundException e) {
            //not found
            setStatus(PlaylistStatus.NOT_FOUND);
         }
         catch(IOException e) {
            e.printStackTrace();
            //Error loading
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }
      return playlist;
   }

   /**
    * Returns the status setStatus last stored, or UNKNOWN if none is stored. An unknown stored
    * name makes valueOf throw IllegalArgumentException.
    */
   static PlaylistStatus getStoredStatus(ContextWrapper contextWrapper) {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      SharedPreferences prefs = contextWrapper.getSharedPreferences(
         SHARED_PREFS_PLAYLIST_MANAGER,
         MODE_PRIVATE);

      if(prefs != null && prefs.contains(SP_PM_STATUS)) {
         status = PlaylistStatus.valueOf(prefs.getString(SP_PM_STATUS, PlaylistStatus.UNKNOWN.name()));
      }
      return status;
   }

   static void setCurrentPlaylist(Playlist currentPlaylist) {
      Radio43822_PlaylistManager.currentPlaylist = currentPlaylist;
   }

   /**
    * Keeps the field used in broadcasts and the stored copy used by the static queries in step.
    */
   private void setStatus(PlaylistStatus status) {
      this.status = status;
      SharedPreferences shared_prefs =
         this.getSharedPreferences(
            SHARED_PREFS_PLAYLIST_MANAGER,
            MODE_PRIVATE);

      if(shared_prefs != null) {
         SharedPreferences.Editor ed = shared_prefs.edit();
         if(ed != null) {
            ed.putString(SP_PM_STATUS, status.name());
            // A synchronous write, so the stored status is on disk before the caller broadcasts.
            ed.commit();
         }
      }
   }

   /**
    * Saving needs a playlist and a non-empty filename. A missing input or an IOException from
    * save() gives ERROR_SAVING plus an error broadcast with the filename.
    */
   private void savePlaylist(Playlist playlist, String filename) {
      boolean error = true;
      if(playlist != null
         && filename != null && !"".equals(filename)) {

         setStatus(PlaylistStatus.SAVING);
         // The new store becomes fileTask, where onDestroy can see it; the SAVING status stops
         // onDestroy from cancelling it.
         fileTask = new PlaylistStore(playlist);
         if(fileTask != null) {
            try {
               fileTask.save(this, filename);
               error = false;
               setStatus(PlaylistStatus.SAVED);
               broadcastPlaylistSaved(filename);
            }
            catch(IOException e) {
               e.printStackTrace();
               error = true;
            }
         }
      }
      if(error) {
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(filename, null);
      }
   }


   /**
    * Sets the current playlist before broadcasting, so a receiver reading getCurrentPlaylist gets
    * this one.
    */
   private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
      if(playlist != null) {
         Intent i0 = new Intent();
         i0.setAction(BROADCAST_PLAYLIST_LOADED);
         i0.addCategory(Intent.CATEGORY_DEFAULT);
         Radio43822_PlaylistManager.setCurrentPlaylist(playlist);
         i0.putExtra(EXTRA_FILENAME, filename);
         sendBroadcast(i0);
      }
   }

   /**
    * Includes the status so receivers can tell a stale, missing or failed file apart.
    */
   private void broadcastPlaylistUnLoaded(String filename) {
      Intent i2 = new Intent();
      i2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
      i2.addCategory(Intent.CATEGORY_DEFAULT);
      i2.putExtra(EXTRA_STATUS, status.name());
      i2.putExtra(EXTRA_FILENAME, filename);
      sendBroadcast(i2);
   }


   private void broadcastPlaylistSaved(String filename) {
      Intent i0 = new Intent();
      i0.setAction(BROADCAST_PLAYLIST_SAVED);
      i0.addCategory(Intent.CATEGORY_DEFAULT);
      i0.putExtra(EXTRA_FILENAME, filename);
      sendBroadcast(i0);
   }


   private void broadcastPlaylistExpanded(Playlist playlist) {
      if(playlist != null) {
         Intent i0 = new Intent();
         i0.setAction(BROADCAST_PLAYLIST_EXPANDED);
         i0.addCategory(Intent.CATEGORY_DEFAULT);
         // Replaces the current playlist with the expanded one before sending its id.
         Radio43822_PlaylistManager.setCurrentPlaylist(playlist);
         i0.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
         sendBroadcast(i0);
      }
   }


   /**
    * Always includes the status; filename and id are added only when not null.
    */
   private void broadcastError(String filename, String playlistId) {
      Intent i = new Intent();
      i.setAction(BROADCAST_ERROR);
      i.addCategory(Intent.CATEGORY_DEFAULT);
      i.putExtra(EXTRA_STATUS, status.name());
      if(filename != null) {
         i.putExtra(EXTRA_FILENAME, filename);
      }
      if(playlistId != null) {
         i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      }
      sendBroadcast(i);
   }


   static boolean isExpanding(ContextWrapper context) {
      return getStoredStatus(context) == PlaylistStatus.EXPANDING;
   }

   /**
    * EXPANDING also counts as loading here.
    */
   static boolean isLoading(ContextWrapper context) {
      PlaylistStatus status = getStoredStatus(context);
      return status == PlaylistStatus.LOADING
         || status == PlaylistStatus.EXPANDING;
   }


   /**
    * EXPANDING also counts as saving, since an expand may go on to save.
    */
   static boolean isSaving(ContextWrapper context) {
      PlaylistStatus status = getStoredStatus(context);
      return status == PlaylistStatus.SAVING
         || status == PlaylistStatus.EXPANDING;
   }
   /*------------------------------------------------End Helpers--------------------------------------------*/
}
