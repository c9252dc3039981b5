/*
 * Callback that receives a stream's current title and station name.
 */
package com.mivorio.dev315366.app303239;

public interface MetadataListener
{
    void onMetadataChanged( String title, String stationName );
}
