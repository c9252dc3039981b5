/*
 * Holds three lookup tables that turn constants of PlaylistStatus, PlaybackState and RepeatMode
 * into fixed small ints starting at 1, indexed by ordinal. Each array is sized to its enum's value
 * count, and any constant not listed reads 0. Each entry is set in its own try block, so a
 * constant missing at runtime leaves only that entry at 0. For example, PlaybackState.Paused
 * always maps to 4, whatever its ordinal.
 */
package com.mivorio.dev315366.app303239;

final class SwitchMaps {
    /**
     * ERROR_SAVING maps to 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3; every other
     * PlaylistStatus reads 0.
     */
    static final int[] storageError = new int[PlaylistStatus.values().length];
    static final int[] playbackState;
    static final int[] repeatMode;

    static {
        try {
            storageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignore) {}
        try {
            storageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignore) {}
        try {
            storageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignore) {}
        // Sized from PlaybackState.values() when the class is loaded.
        playbackState = new int[PlaybackState.values().length];
        try {
            playbackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignore) {}
        try {
            playbackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignore) {}
        try {
            playbackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignore) {}
        try {
            playbackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError ignore) {}
        // OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
        repeatMode = new int[RepeatMode.values().length];
        try {
            repeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignore) {}
        try {
            repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignore) {}
        try {
            repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignore) {}
    }
}
