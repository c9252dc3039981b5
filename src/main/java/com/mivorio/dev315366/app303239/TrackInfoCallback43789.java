/*
 * Fills the activity's track-info fields from loaded track metadata and opens the track-info
 * dialog. It first removes the loading dialog (id 3) and drops the loader. Title and description
 * come from the item. Artist, album and year come from the result, or are blanked when the result
 * is null. Then it shows dialog 2 and logs an event.
 */
package com.mivorio.dev315366.app303239;

class TrackInfoCallback43789 implements MediaMetadataCallback {
    private final Radio43789 radio;
    private final AudioItem item;
    
    TrackInfoCallback43789(Radio43789 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public void onMetadata(TrackMetadata result) {
        radio.removeDialog(3);
        radio.trackInfoLoader = null;
        
        radio.trackInfoTitle = item.getTitle();
        
        if(result != null) {
            radio.trackInfoArtist = result.getArtist();
            radio.trackInfoAlbum = result.getAlbum();
            radio.trackInfoYear = result.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // The scroll offset resets so each new item opens at the top.
        radio.trackInfoScrollY = 0;
        
        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
