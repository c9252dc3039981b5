package com.mivorio.dev315366.app303239;

/**
 * The type of the screens' pendingAction field, which nothing reads: it has no members.
 */
final class PendingAction
{
}
