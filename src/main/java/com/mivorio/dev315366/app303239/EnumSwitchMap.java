/*
 * Builds three int tables, indexed by enum ordinal, that map PlaylistStatus, PlaybackState and
 * RepeatMode constants to case numbers counted from 1. A switch can then branch on a fixed int
 * instead of on the ordinal itself. All three tables are filled once, in the static initializer,
 * when the class is first used.
 */
package com.mivorio.dev315366.app303239;

// Ordinal lookup tables for switch statements over the app's enums
final class EnumSwitchMap
{

    /**
     * The table is sized from PlaylistStatus, so every ordinal of that enum is a valid index.
     * Slots that are never assigned keep the default 0, which matches no numbered case.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app303239$StorageError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app303239$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app303239$RepeatMode;

    static
    {
        try
        {
            // Each assignment sits in its own try. A constant missing from the enum at run time
            // then only leaves its slot at 0 instead of failing class initialization, and the
            // later entries are still filled.
            $SwitchMap$com$mivorio$dev315366$app303239$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        // Example: Stopped maps to 2 wherever its ordinal falls, so reordering the enum changes
        // the indices but not the case numbers.
        $SwitchMap$com$mivorio$dev315366$app303239$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) { }
        $SwitchMap$com$mivorio$dev315366$app303239$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
    }
}
