package com.mivorio.dev315366.app303239;

/**
 * Where a playlist manager's last LOAD, EXPAND or SAVE stands. Stored by name in the manager's
 * preferences and sent as its STATUS extra; the ERROR_ constants are also the error kinds.
 */
public enum PlaylistStatus
{
	UNKNOWN,
	LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
	SAVING, SAVED, ERROR_SAVING
}
