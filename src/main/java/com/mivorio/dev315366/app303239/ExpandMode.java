/*
 * An enum with a single value, so AUTOMATIC is the only mode a playlist can have.
 */
package com.mivorio.dev315366.app303239;

/** How a playlist gets its tracks: expanded from the station's arrays by its playlist manager. */
public enum ExpandMode
{
	AUTOMATIC
}
