package io.solsavex.app.domain;

// Ordinal lookup table used by switches over SlotState.
public final class SlotStateSwitchMap {
    public static final int[] $SwitchMap$io$sliz$app$domain$SlotState = new int[SlotState.values().length];

    static {
        // Numbers follow listing order: free 1, usedByMe 2, used 3; other constants read 0.
        $SwitchMap$io$sliz$app$domain$SlotState[SlotState.free.ordinal()] = 1;
        $SwitchMap$io$sliz$app$domain$SlotState[SlotState.usedByMe.ordinal()] = 2;
        $SwitchMap$io$sliz$app$domain$SlotState[SlotState.used.ordinal()] = 3;
    }
}
