/*
 * Builds three int tables, one per enum, each sized to that enum's constant count and indexed by
 * ordinal. Listed constants get case numbers from 1 upward, and every other slot stays 0. Each
 * store sits in its own try block, so a constant missing from the enum at run time throws
 * NoSuchFieldError for that slot only; the slot is left at 0 and the other slots still fill in.
 */
package com.mivorio.dev315366.app303239;

// Ordinal lookup tables for switches over PlaylistStatus, PlaybackState and RepeatMode.
final class SecondarySwitchMaps  {
    /**
     * Only three PlaylistStatus constants get numbers. For example, ERROR_EXPANDING's slot holds
     * 3, and any status not listed reads 0.
     */
    static final int[] cacheStatusOrdinals = new int[PlaylistStatus.values().length];
    static final int[] playbackStateOrdinals;
    static final int[] repeatModeOrdinals;


    static {
        try {
            cacheStatusOrdinals[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            cacheStatusOrdinals[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            cacheStatusOrdinals[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        // Example: Preparing maps to 1 and Stopped to 2, whatever positions those constants hold
        // in PlaybackState.
        playbackStateOrdinals = new int[PlaybackState.values().length];
        try {
            playbackStateOrdinals[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            playbackStateOrdinals[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            playbackStateOrdinals[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            playbackStateOrdinals[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        repeatModeOrdinals = new int[RepeatMode.values().length];
        try {
            repeatModeOrdinals[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            repeatModeOrdinals[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            repeatModeOrdinals[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

    }
}
