/*
 * Fills Radio43813's track-info fields from stream metadata once it has loaded, and shows dialog 2
 * after closing dialog 3 and clearing the info task. With usable metadata, the title gains the
 * current song and a multi-line status block is built. Otherwise only the item's own title and
 * description are used.
 */
package com.mivorio.dev315366.app303239;

final class TrackMetadataCallback
    implements MetadataCallback
{

    TrackMetadataCallback(Radio43813 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    final Radio43813 radio;

    @Override
    public final void onMetadataLoaded(ShoutcastMetadata shoutcastmetadata)
    {
        radio.removeDialog(3);
        radio.infoTask = null;
        // The comparison is by reference, so only the exact instance that empty() returns is
        // treated as no data.
        if (shoutcastmetadata != null && shoutcastmetadata != ShoutcastMetadata.empty())
        {
            String s = System.getProperty("line.separator");
            // Example: item title "Station A" and song "Song B" give "Station A", a blank line,
            // then "Song B". An empty song title leaves just "Station A".
            if (shoutcastmetadata.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(shoutcastmetadata.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            // Five lines joined by the platform line separator: online if status is nonzero, else
            // offline; then current and unique listeners; peak; maximum; and bitrate.
            radio.trackInfoShoutcast = (new StringBuilder()).append(shoutcastmetadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(s).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(shoutcastmetadata.getCurrentListeners()), Integer.valueOf(shoutcastmetadata.getUniqueListeners())
            })).append(s).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(shoutcastmetadata.getPeakListeners())
            })).append(s).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(shoutcastmetadata.getMaxListeners())
            })).append(s).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(shoutcastmetadata.getBitrate())
            })).toString();
        } else
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blank on this path, whatever the metadata held.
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

    final AudioItem item;
}
