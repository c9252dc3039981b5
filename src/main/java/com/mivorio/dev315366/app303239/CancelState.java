/*
 * Five lifecycle values, running from PENDING through RUNNING to three outcomes.
 */
package com.mivorio.dev315366.app303239;

/** The state of a cancellable piece of playlist work (a PlaylistStore or a PlaylistBuilder). */
public enum CancelState
{
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
