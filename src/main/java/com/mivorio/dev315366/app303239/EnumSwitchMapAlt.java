/*
 * Builds three ordinal-indexed int tables that map PlaylistStatus, PlaybackState and RepeatMode
 * constants to case numbers starting at 1. A switch can branch on these fixed values rather than
 * on raw ordinals. The tables are filled once, in the static initializer, the first time the class
 * is used.
 */
package com.mivorio.dev315366.app303239;

// Ordinal lookup tables for switch statements over the app's enums
final class EnumSwitchMapAlt
{

    /**
     * The length comes from PlaylistStatus.values(), so any of its ordinals indexes safely.
     * Entries never set stay 0 and so fall outside the numbered cases.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app303239$StorageError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app303239$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app303239$RepeatMode;

    static
    {
        try
        {
            // Each entry is guarded separately: if a constant is absent at run time, the
            // NoSuchFieldError is swallowed, that slot stays 0 and class initialization still
            // completes.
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
        // Example: ALL_TRACKS gets 3, ONE_TRACK 2 and OFF 1, whatever ordinals they hold.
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
