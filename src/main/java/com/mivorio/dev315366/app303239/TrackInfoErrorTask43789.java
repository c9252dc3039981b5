/*
 * Shows the track-info dialog using only the item. It closes the loading dialog and clears the
 * loader and item fields. Title and description come from the item, and artist, album, year and
 * stream info are blanked. It then opens dialog 2 and logs an error-labelled event.
 */
package com.mivorio.dev315366.app303239;

class TrackInfoErrorTask43789 implements Runnable {
    private final Radio43789 radio;
    private final AudioItem item;
    
    TrackInfoErrorTask43789(Radio43789 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public void run() {
        radio.removeDialog(3);
        radio.trackInfoLoader = null;
        radio.trackInfoItem = null;

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
