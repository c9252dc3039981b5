/*
 * Receives media metadata for a Radio43826 item, closes dialog 3 and clears the task. It then
 * fills the track info fields with the item's title and description and the metadata's artist,
 * album and year, which are empty when the metadata is null. Finally it clears the pending item
 * and shows dialog 2.
 */
package com.mivorio.dev315366.app303239;

final class TrackInfoCallback5 implements MediaMetadataCallback {
   final Radio43826 radio;
   final AudioItem item;

   TrackInfoCallback5(Radio43826 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onMetadata(TrackMetadata metadata) {
      this.radio.removeDialog(3);
      this.radio.trackInfoTask = null;
      this.radio.trackInfoTitle = this.item.getTitle();
      if(metadata != null) {
         this.radio.trackInfoArtist = metadata.getArtist();
         this.radio.trackInfoAlbum = metadata.getAlbum();
         this.radio.trackInfoYear = metadata.getYear();
      } else {
         this.radio.trackInfoArtist = "";
         this.radio.trackInfoAlbum = "";
         this.radio.trackInfoYear = "";
      }

      // Local media has no Shoutcast summary, so the field is emptied to keep an earlier stream's
      // text from showing.
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      this.radio.pendingTrackInfoItem = null;
      this.radio.showDialog(2);
      Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
   }
}
