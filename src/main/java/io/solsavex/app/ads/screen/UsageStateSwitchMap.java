package io.solsavex.app.ads.screen;

import io.solsavex.app.domain.UsageState;

// Ordinal lookup table used by switches over UsageState.
public final class UsageStateSwitchMap {
    /**
     * Keyed by ordinal(), so reordering constants keeps results; anything but used and error reads
     * 0.
     */
    public static final int[] $SwitchMap$io$sliz$app$domain$UsageState = new int[UsageState.values().length];

    static {
        $SwitchMap$io$sliz$app$domain$UsageState[UsageState.used.ordinal()] = 1;
        $SwitchMap$io$sliz$app$domain$UsageState[UsageState.error.ordinal()] = 2;
    }
}
