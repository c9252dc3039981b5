/*
 * Holds three lookup tables that turn enum ordinals into fixed case numbers: PlaylistStatus error
 * values to 1 to 3, PlaybackState values to 1 to 4, and RepeatMode values to 1 to 3. Each table is
 * sized by its enum's values(), so a constant not listed keeps 0. The static block fills all three
 * once, when the class is first used; callers index a table with ordinal() and switch on the
 * result.
 */
package com.mivorio.dev315366.app303239;

final class PlaybackSwitchMap {
    /**
     * Indexed by PlaylistStatus ordinals even though its name says PlaylistError.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app303239$PlaylistError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app303239$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app303239$RepeatMode;
    
    static {
        // Each entry has its own try, so a constant missing from the loaded enum
        // (NoSuchFieldError) leaves only that slot at 0 and the rest of the table still fills.
        try {
            $SwitchMap$com$mivorio$dev315366$app303239$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app303239$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app303239$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Allocated here, between fills, because this field has no initializer at its declaration.
        $SwitchMap$com$mivorio$dev315366$app303239$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app303239$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app303239$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app303239$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app303239$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mivorio$dev315366$app303239$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app303239$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app303239$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app303239$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
