/*
 * Builds track info for a stream from its statistics: the item title with the current song
 * appended, then a block of lines for status, listener counts and bitrate. It drops the task
 * reference, fills the activity's shared fields, resets trackScrollY and shows dialog 2.
 */
package com.mivorio.dev315366.app303239;

final class TrackInfoShoutcastListenerAlt implements MetadataCallback {
    final Radio43815 radio;
    final AudioItem item;
    
    TrackInfoShoutcastListenerAlt(final Radio43815 radio, final AudioItem item) {
    	this.radio = radio;    	
    	this.item = item;
    }
	
	@Override
	public final void onMetadataLoaded(final ShoutcastMetadata metadata) {
		// Remove progress dialog
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		// Both null and the shared empty instance go to the no-metadata branch; the comparison
		// with empty() is by reference.
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			// Metadata received
			String eol = System.getProperty("line.separator");
			StringBuilder mbuffer;
			
			// Stream title
			if (metadata.getSongTitle().length() > 0) {
				// Two line separators leave a blank line between the item title and the song
				// title, e.g. "Station", an empty line, then "Song".
				radio.trackInfoTitle = (item.getTitle() + eol + eol + metadata.getSongTitle());
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			
			// Online/offline
			mbuffer = new StringBuilder();
			// Any nonzero status counts as online.
			if (metadata.getStatus() != 0) {
				mbuffer.append(radio.getString(R.string.metadata_status_online));
			} else {
				mbuffer.append(radio.getString(R.string.metadata_status_offline));
			}
			// Listener count
			mbuffer.append(eol);
			// Each statistic comes after a line separator, so the block has five lines and no
			// trailing separator; the values fill the format arguments of the string resources.
			mbuffer.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
			// Peak listeners
			mbuffer.append(eol);
			mbuffer.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
			// Max listeners
			mbuffer.append(eol);
			mbuffer.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
			// Bitrate
			mbuffer.append(eol);
			mbuffer.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
			radio.trackInfoShoutcast = (mbuffer.toString());
		} else {
			// No metadata
			radio.trackInfoTitle = (item.getTitle());
			radio.trackInfoShoutcast = ("");
		}
		// Artist, album and year are blanked on both branches; only the title, the stream block
		// and the description come from this path.
		radio.trackInfoArtist = ("");
		radio.trackInfoAlbum = ("");
		radio.trackInfoYear = ("");
		radio.trackInfoDescription = item.getDescription();
		
		// Scroll back to the top
		radio.trackScrollY = 0;
		
		// Show track info dialog
		radio.showingTrackInfo = true;
		// The pending item is cleared only after every field is set, just before the dialog is
		// shown.
		radio.pendingInfoItem = null;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "7.html");
	}
}
