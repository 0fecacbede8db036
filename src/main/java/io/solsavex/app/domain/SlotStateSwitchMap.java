/*
 * Maps NickUsage ordinals to switch case numbers when the class loads.
 */
package io.solsavex.app.domain;

// Ordinal lookup table used by switches over NickUsage.
public final class SlotStateSwitchMap {
    public static final int[] $SwitchMap$io$sliz$app$domain$SlotState = new int[NickUsage.values().length];

    static {
        // free, usedByMe and used read 1, 2 and 3; any other NickUsage constant reads 0 and
        // matches no numbered case.
        $SwitchMap$io$sliz$app$domain$SlotState[NickUsage.free.ordinal()] = 1;
        $SwitchMap$io$sliz$app$domain$SlotState[NickUsage.usedByMe.ordinal()] = 2;
        $SwitchMap$io$sliz$app$domain$SlotState[NickUsage.used.ordinal()] = 3;
    }
}
