/*
 * Creates three int tables once, at class initialization, each indexed by enum ordinal. Sizes come
 * from values().length, and unset slots stay 0. Each assignment has its own try, so a constant
 * absent at run time throws NoSuchFieldError, which is caught and leaves only that slot unset.
 */
package com.mivorio.dev315366.app303239;

/**
 * Tables from enum ordinal to case number for switches on PlaylistStatus, PlaybackState and RepeatMode.
 * A constant that is not listed stays 0.
 */
final class ServiceSwitchMaps
{

    /**
     * Indexed by PlaylistStatus ordinals. ERROR_SAVING gives 1, ERROR_LOADING 2 and
     * ERROR_EXPANDING 3.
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
     * Runs once per class load. Each array is allocated before any slot is written.
     */
    static 
    {
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        // Example: if Stopped had ordinal 0, slot 0 would hold 2, and a switch using this table
        // would take its second case.
        $SwitchMap$com$mivorio$dev315366$app303239$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        // Example: with three RepeatMode constants, the array has three slots, holding 1, 2 and 3
        // in ordinal order.
        $SwitchMap$com$mivorio$dev315366$app303239$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303239$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
    }
}
