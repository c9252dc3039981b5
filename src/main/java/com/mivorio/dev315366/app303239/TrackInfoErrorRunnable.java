/*
 * Fallback when track info cannot be read. It removes dialog 3, hides the progress and resets
 * state, then still opens dialog 2 with only the item's title and URL filled in. Artist, album,
 * year and Shoutcast text are blanked, and an error event is logged.
 */
package com.mivorio.dev315366.app303239;

final class TrackInfoErrorRunnable implements Runnable {

    final Radio43792 radio;
    final AudioItem item;

    TrackInfoErrorRunnable(Radio43792 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
        return;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.hideRefreshProgress();
        // Unlike the metadata callbacks, state is reset before the fields are filled and the
        // dialog is shown.
        this.radio.resetTrackInfoState();
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoSource = this.item.getUrl();
        this.radio.populateTrackInfo();
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Analytics.logEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
        return;
    }
}
