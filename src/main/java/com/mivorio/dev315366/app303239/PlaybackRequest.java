package com.mivorio.dev315366.app303239;

/**
 * Type of Radio43794's playbackRequest field, which nothing sets or reads.
 */
final class PlaybackRequest
{
}
