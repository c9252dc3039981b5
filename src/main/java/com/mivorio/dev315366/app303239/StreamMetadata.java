/*
 * Holds a stream's title and station name, both empty until set.
 */
package com.mivorio.dev315366.app303239;

final class StreamMetadata
{
    String title       = "";
    String stationName = "";
}
