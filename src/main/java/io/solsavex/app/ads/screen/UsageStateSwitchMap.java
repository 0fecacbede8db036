/*
 * Maps each NickResult constant's ordinal to a switch case number, filled once when the class
 * loads.
 */
package io.solsavex.app.ads.screen;

import io.solsavex.app.domain.NickResult;

// Ordinal lookup table used by switches over NickResult.
public final class UsageStateSwitchMap {
    public static final int[] $SwitchMap$io$sliz$app$domain$UsageState = new int[NickResult.values().length];

    static {
        // used reads 1 and error reads 2; every other NickResult reads 0 and matches no numbered
        // case.
        $SwitchMap$io$sliz$app$domain$UsageState[NickResult.used.ordinal()] = 1;
        $SwitchMap$io$sliz$app$domain$UsageState[NickResult.error.ordinal()] = 2;
    }
}
