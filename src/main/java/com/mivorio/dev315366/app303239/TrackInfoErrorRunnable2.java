package com.mivorio.dev315366.app303239;

/**
 * Runs when reading the track fails. It still opens dialog 2, showing only the item's title and
 * description with every other field blank.
 */
final class TrackInfoErrorRunnable2
    implements Runnable
{

    final Radio43793 radio;
    final AudioItem item;

    TrackInfoErrorRunnable2(Radio43793 radio43793, AudioItem audioitem)
    {
        radio = radio43793;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio43793.releaseInfoTask(radio);
        Radio43793.finishInfoRequest(radio);
        radio.infoTitle = item.getTitle();
        radio.infoArtist = "";
        radio.infoAlbum = "";
        radio.infoGenre = "";
        radio.infoStatus = "";
        radio.infoDescription = item.getDescription();
        Radio43793.prepareTrackInfo(radio);
        radio.trackInfoShown = true;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
