package com.mivorio.dev315366.app303239;

/** The order a playlist advances in: one track after another, or at random. */
public enum PlaylistMode
{
	SEQUENTIAL, SHUFFLE
}
