/*
 * Shows the track info dialog with only the item's title and description when metadata could not
 * be read. It closes dialog 3, clears the task and pending item, empties artist, album, year and
 * the Shoutcast text, resets the scroll, shows dialog 2 and logs the event.
 */
package com.mivorio.dev315366.app303239;

final class TrackInfoErrorTask2 implements Runnable {
   final Radio43826 radio;
   final AudioItem item;

   TrackInfoErrorTask2(Radio43826 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      this.radio.trackInfoTask = null;
      this.radio.pendingTrackInfoItem = null;
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
      Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
   }
}
