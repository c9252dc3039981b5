/*
 * Receives Shoutcast metadata for a stream item and fills Radio43827's track info fields from it,
 * then closes dialog 3 and shows dialog 2. With metadata, the title gains the song title, and a
 * summary is built of online status, current and unique listeners, peak and maximum listeners, and
 * bitrate. Without metadata, only the item's title is kept and the summary is empty.
 */
package com.mivorio.dev315366.app303239;

final class StreamTrackInfoCallback implements MetadataCallback {
   final Radio43827 radio;
   final AudioItem item;

   StreamTrackInfoCallback(Radio43827 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onMetadataLoaded(ShoutcastMetadata metadata) {
      this.radio.removeDialog(3);
      this.radio.trackInfoTask = null;
      // A null result and the shared empty instance both count as no data; the second check
      // compares by reference.
      if(metadata != null && metadata != ShoutcastMetadata.empty()) {
         String lineSeparator = System.getProperty("line.separator");
         if(metadata.getSongTitle().length() > 0) {
            // For example, item title "Jazz FM" and song "Blue" give "Jazz FM", two line
            // separators, then "Blue". An empty song title keeps the item title alone.
            this.radio.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
         } else {
            this.radio.trackInfoTitle = this.item.getTitle();
         }

         this.radio.trackInfoShoutcast = new StringBuilder()
               .append(metadata.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online)
               : this.radio.getString(R.string.metadata_status_offline)).append(lineSeparator)
               .append(this.radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()),
               Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
               .append(this.radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
               .append(this.radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
               .append(this.radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
      } else {
         this.radio.trackInfoTitle = this.item.getTitle();
         this.radio.trackInfoShoutcast = "";
      }

      // Artist, album and year are cleared for every result, so values from an earlier track never
      // show with a stream.
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      // Reset so the dialog opens at the top rather than at an earlier scroll offset.
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      // Clears trackInfoItem only after all fields are set, just before the dialog is shown.
      this.radio.trackInfoItem = null;
      this.radio.showDialog(2);
      Analytics.trackEvent("Radio", "Show Track Info", "7.html");
   }
}
