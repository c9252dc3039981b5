/*
 * Turns loaded stream metadata into the activity's track-info fields and then opens the track-info
 * dialog. It first removes the loading dialog (id 3) and drops the loader. It then fills the title
 * and a multi-line status block when metadata is present, or only the title when metadata is null
 * or is the empty instance. Finally it shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app303239;

class MetadataCallback43791 implements MetadataCallback {
    private final Radio43791 radio;
    private final AudioItem item;
    
    MetadataCallback43791(Radio43791 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public void onMetadataLoaded(ShoutcastMetadata result) {
        radio.removeDialog(3);
        radio.trackInfoLoader = null;
        
        // The test against ShoutcastMetadata.empty() is by reference, so only that exact instance
        // counts as no data.
        if(result != null && result != ShoutcastMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            
            if(result.getSongTitle().length() > 0) {
                // Example: item "Jazz FM" with song "Blue" gives "Jazz FM", two line separators,
                // then "Blue", which leaves a blank line between them.
                radio.trackInfoTitle = item.getTitle() + newline + newline + result.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            
            // Any nonzero status counts as online.
            String status = result.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
            String curListeners = radio.getString(R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners());
            String peakListeners = radio.getString(R.string.metadata_peak_listeners, result.getPeakListeners());
            String maxListeners = radio.getString(R.string.metadata_max_listeners, result.getMaxListeners());
            String bitRate = radio.getString(R.string.metadata_bitrate, result.getBitrate());
            
            radio.trackInfoShoutcast = status + newline
                    + curListeners + newline
                    + peakListeners + newline
                    + maxListeners + newline
                    + bitRate;
            
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // This path never fills artist, album or year, so values left from an earlier track are
        // blanked.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        
        radio.showingTrackInfo = true;
        radio.pendingTrackInfoItem = null;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
