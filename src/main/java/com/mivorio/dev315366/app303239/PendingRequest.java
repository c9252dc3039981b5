package com.mivorio.dev315366.app303239;

/**
 * The type of Radio43829's pendingRequest field, which nothing reads: it has no members.
 */
final class PendingRequest
{
}
