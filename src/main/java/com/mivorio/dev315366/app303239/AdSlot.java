package com.mivorio.dev315366.app303239;

/**
 * Stand-in for the place on a screen where an AdProvider shows its ad; the app shows none.
 */
public final class AdSlot
{
}
