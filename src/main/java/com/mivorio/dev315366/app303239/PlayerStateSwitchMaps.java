/*
 * Builds three int tables once, when the class is first used, each indexed by an enum constant's
 * ordinal. Each table takes its size from values().length, so it grows with the enum, and
 * constants not assigned below read 0. Every assignment sits in its own try, so a constant missing
 * at run time raises NoSuchFieldError and skips only that entry.
 */
package com.mivorio.dev315366.app303239;

/**
 * Lookup tables from enum ordinal to a small case number, so a switch on PlaylistStatus, PlaybackState
 * or RepeatMode can branch on a fixed int. Any constant not listed maps to 0.
 */
final class PlayerStateSwitchMaps
{
    /**
     * Sized and indexed by PlaylistStatus. ERROR_SAVING maps to 1, ERROR_LOADING to 2 and
     * ERROR_EXPANDING to 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app303239$ErrorType = new int[PlaylistStatus.values().length];
    /**
     * Assigned in the static block: Preparing 1, Stopped 2, Playing 3, Paused 4.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app303239$PlaybackState;
    /**
     * Assigned in the static block: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app303239$RepeatMode;

    /**
     * Runs once when the class is first used. The arrays are created before their entries are set.
     */
    static 
    {
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        // Example: if Paused had ordinal 2, entry 2 would hold 4, and a switch using this table
        // would take its fourth case.
        $SwitchMap$com$mivorio$dev315366$app303239$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        // Example: if RepeatMode gained a fourth constant, the array would have four slots and the
        // new one would stay 0.
        $SwitchMap$com$mivorio$dev315366$app303239$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
    }
}
