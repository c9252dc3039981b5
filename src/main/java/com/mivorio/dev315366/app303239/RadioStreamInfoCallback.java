/*
 * Turns stream server metadata into track-info text: the item title with the current song
 * appended, and a block of status, listener counts and bitrate, one per line. For null or empty
 * metadata, only the item title is used. Afterwards it clears the task and pending track, swaps
 * dialog 3 for dialog 2 and logs an event.
 */
package com.mivorio.dev315366.app303239;

final class RadioStreamInfoCallback
    implements MetadataCallback
{

    final Radio43794 radio;
    final AudioItem item;

    RadioStreamInfoCallback(Radio43794 radio43794, AudioItem audioitem)
    {
        radio = radio43794;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(ShoutcastMetadata shoutcastmetadata)
    {
        radio.removeDialog(3);
        radio.infoTask = null;
        // The empty test compares by identity, so only the instance returned by
        // ShoutcastMetadata.empty() counts as empty.
        if(shoutcastmetadata == null || shoutcastmetadata == ShoutcastMetadata.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else
        {
            // Parts are joined with the platform line separator. Example: item Jazz Radio with
            // song Blue Train gives the item title, a blank line, then Blue Train.
            String s = System.getProperty("line.separator");
            if(shoutcastmetadata.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(shoutcastmetadata.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            int currentListeners;
            int uniqueListeners;
            int peakListeners;
            int maxListeners;
            int bitrate;
            String status;
            boolean online;
            // Any non-zero status counts as online, and 0 counts as offline.
            if(shoutcastmetadata.getStatus() != 0)
                online = true;
            else
                online = false;
            if(online)
                status = radio.getString(R.string.metadata_status_online);
            else
                status = radio.getString(R.string.metadata_status_offline);
            currentListeners = shoutcastmetadata.getCurrentListeners();
            uniqueListeners = shoutcastmetadata.getUniqueListeners();
            peakListeners = shoutcastmetadata.getPeakListeners();
            maxListeners = shoutcastmetadata.getMaxListeners();
            bitrate = shoutcastmetadata.getBitrate();
            // Builds five lines, each from a localized format string after the first. Example:
            // status online, 12 current and 30 unique listeners on one line, then peak, max and
            // bitrate, with no trailing separator.
            radio.trackInfoShoutcast = (new StringBuilder()).append(status).append(s).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(currentListeners), Integer.valueOf(uniqueListeners)
            })).append(s).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(peakListeners)
            })).append(s).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(maxListeners)
            })).append(s).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(bitrate)
            })).toString();
        }
        // Artist, album and year are always blank for streams.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        // Reset to 0 so the dialog opens scrolled to the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrack = null;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
